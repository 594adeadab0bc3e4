/*
 * Starts a provider on a variant-0 picture and a displayer, waits until tiles 0..2 by 0..2 show
 * it, then hands the provider a variant-1 picture and waits for those tiles to change. Each wait
 * polls for up to about 20 seconds.
 */
package net.callaren.displayator.core.implementation;

import static org.junit.Assert.assertEquals;

import java.util.Iterator;

import net.callaren.displayator.network.handlers.TileProviderHandler;

import org.junit.Test;

public class PictureChangeTest {

    @Test
    public void displayerTakesTheProvidersNewPicture() throws Exception {
        String dir = Wall.startProvider();
        final DisplayerImpl displayer = Wall.startDisplayer();
        Wall.waitFor("the first picture shows", () -> Wall.shows(displayer, 0, 0, 2, 2, 0));

        new TileProviderHandler().setPictureFile(dir, Wall.picture(dir, "second.png", 700, 560, 1));
        Wall.waitFor("the second picture shows", () -> Wall.shows(displayer, 0, 0, 2, 2, 1));

        // Counts live threads that are TileProviderImpl.TileDistributor instances; the test passes
        // only if exactly one exists after the change.
        int distributors = 0;
        for (Iterator iter = Thread.getAllStackTraces().keySet().iterator(); iter.hasNext();)
            if (iter.next() instanceof TileProviderImpl.TileDistributor)
                distributors++;
        assertEquals(1, distributors);
    }
}
