package net.callaren.displayator.core.implementation;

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
    }
}
