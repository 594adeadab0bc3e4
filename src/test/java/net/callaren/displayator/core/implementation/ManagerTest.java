package net.callaren.displayator.core.implementation;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import net.callaren.displayator.network.ManagerServer;

import org.junit.Test;

public class ManagerTest {

    /** the rectangle that the manager shows at that point of its miniature, or null */
    static Rectangle shapeAt(Point p) {
        ViewsManagerPanel.miniView view = ViewsManagerPanel.manager.getSelected(p);
        return view == null ? null : view.shape;
    }

    /** waits until the manager shows the displayer's rectangle where its picture position says */
    static void waitForRectangle(final DisplayerImpl displayer) throws Exception {
        final float r = ViewsManagerPanel.manager.sizeRatio;
        final Point p = displayer.absolutePosition;
        final Rectangle expected = new Rectangle(new Point((int) (p.x * r), (int) (p.y * r)),
                new Dimension((int) (displayer.size.width * r), (int) (displayer.size.height * r)));
        Wall.waitFor("the manager shows " + expected,
                () -> expected.equals(shapeAt(new Point(expected.x + 1, expected.y + 1))));
        assertEquals(1, ViewsManagerPanel.manager.displayerToWrapper.size());
    }

    static MouseEvent mouse(java.awt.Component source, int id, int x, int y) {
        return new MouseEvent(source, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }

    @Test
    public void showsTheDisplayerAndMovesItBothWays() throws Exception {
        Wall.startProvider();
        ManagerServer.main(new String[0]);
        Wall.waitFor("the manager has the miniature", () -> ViewsManagerPanel.manager.sizeRatio > 0);
        final DisplayerImpl displayer = Wall.startDisplayer();
        Wall.waitFor("the displayer has its size", () -> displayer.size.width > 0);
        waitForRectangle(displayer);

        // a rectangle dragged and released in the manager moves the displayer's view
        ViewsManagerPanel panel = ViewsManagerPanel.manager;
        panel.mouseAdapter.mousePressed(mouse(panel, MouseEvent.MOUSE_PRESSED, 10, 10));
        panel.mouseAdapter.mouseDragged(mouse(panel, MouseEvent.MOUSE_DRAGGED, 60, 30));
        panel.mouseAdapter.mouseReleased(mouse(panel, MouseEvent.MOUSE_RELEASED, 110, 60));
        final Point moved = new Point((int) (100 / panel.sizeRatio), (int) (50 / panel.sizeRatio));
        Wall.waitFor("the displayer moves to " + moved, () -> moved.equals(displayer.absolutePosition));

        // the displayer's own drag, once released, moves its rectangle
        displayer.adapter.mousePressed(mouse(displayer, MouseEvent.MOUSE_PRESSED, 100, 100));
        displayer.adapter.mouseDragged(mouse(displayer, MouseEvent.MOUSE_DRAGGED, 60, 70));
        displayer.adapter.mouseReleased(mouse(displayer, MouseEvent.MOUSE_RELEASED, 60, 70));
        assertEquals(new Point(moved.x + 40, moved.y + 30), displayer.absolutePosition);
        waitForRectangle(displayer);
    }
}
