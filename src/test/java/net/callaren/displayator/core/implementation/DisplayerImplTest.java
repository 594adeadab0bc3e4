/*
 * Starts one provider and one displayer once for the whole class, then checks which tiles the
 * displayer holds after it is moved locally, moved over XML-RPC, dragged, or asked for tiles
 * outright. The tests share the displayer, so most of them first place it with showsAt instead of
 * relying on where an earlier test left it. Tiles arrive asynchronously, so the checks poll
 * through Wall.waitFor rather than asserting at once.
 */
package net.callaren.displayator.core.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

import net.callaren.displayator.core.Displayer;
import net.callaren.displayator.core.TileCoordinate;
import net.callaren.displayator.core.proxy.PanaceaProxy;
import net.callaren.displayator.network.DisplayerServer;
import net.callaren.displayator.network.NetworkConstants;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A provider on a 700x560 picture (6x5 tiles) and a 200x200 displayer, which asks for 3x3 tiles.
 */
public class DisplayerImplTest {

    static DisplayerImpl displayer;

    @BeforeClass
    public static void start() throws Exception {
        Wall.startProvider();
        displayer = Wall.startDisplayer();
    }

    /**
     * Moves the view to picture position p, then polls until every tile from x0..x1 by y0..y1 of
     * picture variant 0 shows its block colour.
     */
    static void showsAt(Point p, final int x0, final int y0, final int x1, final int y1) throws Exception {
        displayer.setCoordinate(p);
        Wall.waitFor("the displayer shows tiles " + x0 + "_" + y0 + " to " + x1 + "_" + y1,
                () -> Wall.shows(displayer, x0, y0, x1, y1, 0));
    }

    @Test
    public void fillsItsViewAndMovesWhereTheManagerSays() throws Exception {
        showsAt(new Point(0, 0), 0, 0, 2, 2);
        // as the manager gives it: over XML-RPC to DisplayerHandler.setCoordinate
        Displayer remote = new PanaceaProxy(Displayer.class,
                NetworkConstants.getAddress("127.0.0.1", DisplayerServer.port));
        // With 128-pixel tiles, (256, 128) falls in tile 2_1, and the 3x3 view then spans 2_1 to
        // 4_3.
        remote.setCoordinate(new Point(256, 128));
        Wall.waitFor("the displayer shows tiles 2_1 to 4_3", () -> Wall.shows(displayer, 2, 1, 4, 3, 0));
    }

    @Test
    public void atThePicturesCornerShowsItsLastColumnAndRow() throws Exception {
        // 500/128 and 400/128 both give 3, so the view starts at 3_3. It would reach row 5, but
        // the picture only has rows 0..4, so row 4 is the last one expected.
        showsAt(new Point(500, 400), 3, 3, 5, 4);
    }

    @Test
    public void pansWhenDraggedWithoutAManager() throws Exception {
        showsAt(new Point(0, 0), 0, 0, 2, 2);
        // Pressing at (150, 150) and dragging to (10, 20) moves the mouse by (-140, -130). The
        // view moves the opposite way from (0, 0) to (140, 130), which is tile 1_1, so 1_1 to 3_3
        // is expected.
        displayer.adapter.mousePressed(ManagerTest.mouse(displayer, MouseEvent.MOUSE_PRESSED, 150, 150));
        displayer.adapter.mouseDragged(ManagerTest.mouse(displayer, MouseEvent.MOUSE_DRAGGED, 10, 20));
        displayer.adapter.mouseReleased(ManagerTest.mouse(displayer, MouseEvent.MOUSE_RELEASED, 10, 20));
        assertEquals(new Point(140, 130), displayer.absolutePosition);
        Wall.waitFor("the displayer shows tiles 1_1 to 3_3", () -> Wall.shows(displayer, 1, 1, 3, 3, 0));
    }

    @Test
    public void askForTilesDeliversThroughTheDistributor() throws Exception {
        showsAt(new Point(0, 0), 0, 0, 2, 2);
        // Both tiles lie in column 5, outside the 0..2 view, so they can only reach the displayer
        // because it asked for them.
        DisplayerServer.getProviderProxy().askForTiles(displayer,
                new TileCoordinate[] { new TileCoordinate(5, 0, 0), new TileCoordinate(5, 4, 0) });
        Wall.waitFor("the asked tiles arrive", () -> Wall.shows(displayer, 5, 0, 5, 0, 0)
                && Wall.shows(displayer, 5, 4, 5, 4, 0));
    }

    @Test
    public void takesTheDefaultTileSentToIt() throws Exception {
        Displayer remote = new PanaceaProxy(Displayer.class,
                NetworkConstants.getAddress("127.0.0.1", DisplayerServer.port));
        // The default tile is cut from a variant-1 picture, so variant 1 proves it is the sent
        // tile. It is checked without polling, so it must be in place when the remote call
        // returns.
        remote.setDefaultTile(new SimpleTile(new ImageIcon(Wall.picture(Wall.dir(), "tile.png", 128, 128, 1)), 0, 0));
        assertTrue(Wall.shows(displayer.defaultTile, 1));
    }
}
