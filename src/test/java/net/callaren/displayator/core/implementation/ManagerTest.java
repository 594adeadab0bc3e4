/*
 * Runs a provider, a manager and a displayer in one JVM and checks that the displayer's picture
 * position and its rectangle in the manager's miniature follow each other in both directions.
 * Start order matters: the manager must have its size ratio before the displayer starts, and the
 * displayer must have its size, because the expected rectangle is computed from both. A second
 * test sends a serializable Java object to one method of each server and checks that none of them
 * deserializes it.
 */
package net.callaren.displayator.core.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import net.callaren.displayator.network.DisplayerServer;
import net.callaren.displayator.network.ManagerServer;
import net.callaren.displayator.network.NetworkConstants;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.junit.BeforeClass;
import org.junit.Test;

public class ManagerTest {

    static DisplayerImpl displayer;

    @BeforeClass
    public static void start() throws Exception {
        Wall.startProvider();
        ManagerServer.main(new String[0]);
        Wall.waitFor("the manager has the miniature", () -> ViewsManagerPanel.manager.sizeRatio > 0);
        displayer = Wall.startDisplayer();
        Wall.waitFor("the displayer has its size", () -> displayer.size.width > 0);
    }

    /** the rectangle that the manager shows at that point of its miniature, or null */
    static Rectangle shapeAt(Point p) {
        // getSelected gives the view under the point, or null when there is none there.
        ViewsManagerPanel.miniView view = ViewsManagerPanel.manager.getSelected(p);
        return view == null ? null : view.shape;
    }

    /** waits until the manager shows the displayer's rectangle where its picture position says */
    static void waitForRectangle(final DisplayerImpl displayer) throws Exception {
        final float r = ViewsManagerPanel.manager.sizeRatio;
        final Point p = displayer.absolutePosition;
        // The picture position and size are scaled by the ratio and truncated. For example, ratio
        // 0.25, position (256, 128) and size 200x200 give (64, 32, 50, 50). It is probed one pixel
        // inside its top-left corner.
        final Rectangle expected = new Rectangle(new Point((int) (p.x * r), (int) (p.y * r)),
                new Dimension((int) (displayer.size.width * r), (int) (displayer.size.height * r)));
        Wall.waitFor("the manager shows " + expected,
                () -> expected.equals(shapeAt(new Point(expected.x + 1, expected.y + 1))));
        // The one displayer must be registered once, and not again for each move.
        assertEquals(1, ViewsManagerPanel.manager.displayerToWrapper.size());
    }

    static MouseEvent mouse(java.awt.Component source, int id, int x, int y) {
        // A single button-1 click at (x, y) with time 0 and no modifiers, which is enough for the
        // adapters that take it.
        return new MouseEvent(source, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }

    @Test
    public void showsTheDisplayerAndMovesItBothWays() throws Exception {
        waitForRectangle(displayer);

        // a rectangle dragged and released in the manager moves the displayer's view
        ViewsManagerPanel panel = ViewsManagerPanel.manager;
        panel.mouseAdapter.mousePressed(mouse(panel, MouseEvent.MOUSE_PRESSED, 10, 10));
        panel.mouseAdapter.mouseDragged(mouse(panel, MouseEvent.MOUSE_DRAGGED, 60, 30));
        // The press at (10, 10) and release at (110, 60) move the rectangle by (100, 50) miniature
        // pixels; the drag in between is only intermediate.
        panel.mouseAdapter.mouseReleased(mouse(panel, MouseEvent.MOUSE_RELEASED, 110, 60));
        // The miniature offset divided by the ratio is the picture position; a ratio of 0.25 would
        // give (400, 200).
        final Point moved = new Point((int) (100 / panel.sizeRatio), (int) (50 / panel.sizeRatio));
        Wall.waitFor("the displayer moves to " + moved, () -> moved.equals(displayer.absolutePosition));

        // the displayer's own drag, once released, moves its rectangle
        displayer.adapter.mousePressed(mouse(displayer, MouseEvent.MOUSE_PRESSED, 100, 100));
        // Pressing at (100, 100) and dragging to (60, 70) is a mouse move of (-40, -30), so the
        // view moves by (+40, +30).
        displayer.adapter.mouseDragged(mouse(displayer, MouseEvent.MOUSE_DRAGGED, 60, 70));
        displayer.adapter.mouseReleased(mouse(displayer, MouseEvent.MOUSE_RELEASED, 60, 70));
        assertEquals(new Point(moved.x + 40, moved.y + 30), displayer.absolutePosition);
        waitForRectangle(displayer);
    }

    /** a Java object that notes when a server reads it back */
    static class Probe implements Serializable {
        /**
         * The flag is static because the server would read back a different instance than the one
         * sent. It is never reset, so once set, every later check fails as well.
         */
        static boolean read;

        /**
         * Serialization calls this hook whenever a stream rebuilds a Probe, so it records every
         * deserialization.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            read = true;
        }
    }

    @Test
    public void serversReadNoJavaObject() throws Exception {
        int[] ports = { NetworkConstants.managerPort, NetworkConstants.providerPort, DisplayerServer.port };
        String[] methods = { "manager.setPictureInfo", "provider.setDefaultTileFile", "displayer.receiveManager" };
        for (int i = 0; i < ports.length; i++) {
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setServerURL(NetworkConstants.getAddress("127.0.0.1", ports[i]));
            // Extensions let the client encode the Probe as a serialized Java object, which is
            // exactly the content the servers must not read.
            config.setEnabledForExtensions(true);
            XmlRpcClient client = new XmlRpcClient();
            client.setConfig(config);
            try {
                client.execute(methods[i], new Object[] { new Probe() });
            } catch (XmlRpcException ex) {
                // no method takes it either way: what counts is whether the server read it
            }
            assertFalse(methods[i] + " read a Java object", Probe.read);
        }
    }
}
