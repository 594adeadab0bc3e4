/*
 * Starts the manager only after a displayer has been moved, and checks that the manager's
 * miniature draws that displayer's rectangle at its current position rather than its starting one.
 */
package net.callaren.displayator.core.implementation;

import java.awt.Point;

import net.callaren.displayator.network.ManagerServer;

import org.junit.Test;

public class LateManagerTest {

    @Test
    public void managerStartedAfterAMovedDisplayerShowsItWhereItIs() throws Exception {
        Wall.startProvider();
        final DisplayerImpl displayer = Wall.startDisplayer();
        // The rectangle is computed from the displayer's size, so the size must be known before
        // the move.
        Wall.waitFor("the displayer has its size", () -> displayer.size.width > 0);
        displayer.setCoordinate(new Point(256, 128));
        ManagerServer.main(new String[0]);
        Wall.waitFor("the manager has the miniature", () -> ViewsManagerPanel.manager != null
                && ViewsManagerPanel.manager.sizeRatio > 0);
        ManagerTest.waitForRectangle(displayer);
    }
}
