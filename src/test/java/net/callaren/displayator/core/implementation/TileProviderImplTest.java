/*
 * Tests the tile provider directly, without a displayer. It covers cutting a picture into tile
 * files and reading them back, where tile directories go, transparent default tiles, files that
 * are not pictures, and how concurrent tile requests register a displayer. Each test rebuilds the
 * singleton by clearing its static field through reflection and parsing arguments anew, as a fresh
 * provider process would.
 */
package net.callaren.displayator.core.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.callaren.displayator.core.Displayer;
import net.callaren.displayator.core.DisplayerManager;
import net.callaren.displayator.core.Tile;
import net.callaren.displayator.core.TileCoordinate;
import net.callaren.displayator.network.ProviderServer;
import net.callaren.displayator.network.handlers.TileProviderHandler;

import org.junit.Test;

public class TileProviderImplTest {

    /** a provider started anew, as a new provider process would be, on the given picture */
    static TileProviderImpl start(String dir, String picture) throws Exception {
        return start(new String[] { "-tmp", dir, "-image", picture });
    }

    /** a provider started anew, as a new provider process would be, with the given arguments */
    static TileProviderImpl start(String[] args) throws Exception {
        // Without clearing the singleton, getInstance would return the previous test's provider
        // and ignore the new arguments.
        Field f = TileProviderImpl.class.getDeclaredField("provider");
        f.setAccessible(true);
        f.set(null, null);
        ProviderServer.parseArgs(args);
        return (TileProviderImpl) TileProviderImpl.getInstance();
    }

    static void assertAnswers(TileProviderImpl p) {
        assertEquals(new Dimension(300, 200), p.getPictureSize());
        // A 300x200 picture has columns 0..2 (2*128 = 256 < 300) and rows 0..1, so 2_1 is the
        // corner tile. The picture only covers 44x72 pixels of it, yet the tile is still 128x128.
        // The displayer argument is null.
        Tile t = p.askForSingleTile(null, new TileCoordinate(2, 1, 0));
        assertEquals(128, t.width());
        assertEquals(128, t.height());
        assertTrue(Wall.shows(t, 0));
        assertNotNull(p.getMiniature());
    }

    @Test
    public void cutsPictureIntoTileFilesAndReadsThemBackOnNextStart() throws Exception {
        String dir = Wall.dir();
        String picture = Wall.picture(dir, "pic.png", 300, 200, 0);
        assertAnswers(start(dir, picture));

        // Three columns by two rows give six tile files, plus the miniature and a file named by
        // the picture's dimensions.
        String[] names = new File(dir + "pic.png_tiles").list();
        assertEquals(new HashSet(Arrays.asList(new String[] { "mini.pic.png", "300_by_200.dim",
                "tile_pic.png_z_0_x_0_y_0.jpg", "tile_pic.png_z_0_x_1_y_0.jpg", "tile_pic.png_z_0_x_2_y_0.jpg",
                "tile_pic.png_z_0_x_0_y_1.jpg", "tile_pic.png_z_0_x_1_y_1.jpg", "tile_pic.png_z_0_x_2_y_1.jpg" })),
                new HashSet(Arrays.asList(names)));

        // without the picture, only the tile files can give the answers
        assertTrue(new File(picture).delete());
        // The second start can only answer from the files the first one wrote, because the picture
        // itself is gone.
        assertAnswers(start(dir, picture));
    }

    @Test
    public void withoutATmpPathCutsTheTilesBesideThePicture() throws Exception {
        String dir = Wall.dir();
        TileProviderImpl p = start(dir, Wall.picture(dir, "pic.png", 300, 200, 0));
        String other = Wall.dir();
        // With a null temporary path, the tiles directory is made next to the new picture, named
        // after it plus "_tiles".
        p.setFile(null, Wall.picture(other, "other.png", 300, 200, 0));
        assertTrue(new File(other + "other.png_tiles").isDirectory());
        assertAnswers(p);
    }

    @Test
    public void keepsTransparentPicturesAsJpegAndNoDataForUnknownFiles() throws Exception {
        String dir = Wall.dir();
        // a default tile with an alpha channel sets the tiles' size like any other
        File tile = new File(dir, "tile.png");
        // A 128x128 default tile with an alpha channel must still give 128-pixel tiles, as
        // assertAnswers checks.
        ImageIO.write(new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB), "png", tile);
        assertAnswers(start(new String[] { "-tmp", dir, "-image", Wall.picture(dir, "pic.png", 300, 200, 0),
                "-tile", tile.getPath() }));

        // A tile built from null bytes must still take a picture set later and give it back.
        ServerSideTile t = new ServerSideTile(0, 0, 0, (byte[]) null);
        t.setPic(new ImageIcon(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB)));
        assertEquals(64, t.getPic().getIconWidth());

        File text = new File(dir, "notes.png");
        Files.write(text.toPath(), "not a picture".getBytes());
        // A file with a picture's extension but text content yields no image data.
        assertNull(new ServerSideTile(0, 0, 0, text.getPath()).imageData);
    }

    /** records what the provider sends to its manager */
    static class Recorder implements DisplayerManager {
        /**
         * Holds each displayer array in order of arrival; adding is synchronized because calls may
         * come from several threads.
         */
        List lists = new LinkedList();

        public synchronized void receiveDisplayers(Displayer[] displayersArray) {
            lists.add(displayersArray);
        }

        public void setPictureInfo(Dimension pictureSize, byte[] miniatureData) {
        }

        public void displayerResized(Displayer d, Dimension size) {
        }

        public void displayerMoved(Displayer d, Point absolutePosition) {
        }

        public void lockAllDisplayer(boolean b) {
        }
    }

    @Test
    public void requestsArrivingTogetherRegisterTheDisplayerOnce() throws Exception {
        String dir = Wall.dir();
        final TileProviderImpl p = start(dir, Wall.picture(dir, "pic.png", 300, 200, 0));
        final Recorder manager = new Recorder();
        // Registering the manager sends it the current list, which is still empty, so that is the
        // first entry.
        p.askForDisplayers(manager);
        Wall.waitFor("the manager gets the empty list", () -> manager.lists.size() == 1);

        // The latch releases all 40 threads at the same moment, so that requests from one address
        // race to register it.
        final CountDownLatch go = new CountDownLatch(1);
        Thread[] threads = new Thread[40];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread() {
                public void run() {
                    try {
                        go.await();
                        // Any exception just ends the thread; only the registration it causes is
                        // checked.
                        new TileProviderHandler().askForSingleTile("http://127.0.0.1:9199/xmlrpc", "0_0_0");
                    } catch (Exception ex) {
                        return;
                    }
                }
            };
            threads[i].start();
        }
        go.countDown();
        for (int i = 0; i < threads.length; i++)
            threads[i].join();
        Wall.waitFor("the manager gets the new list", () -> manager.lists.size() > 1);
        // The pause gives any late, extra list time to arrive before the lists are counted.
        Thread.sleep(500);

        assertEquals(1, p.addressToDisplayer.size());
        // Exactly two lists are expected: the empty one and a single update holding the one new
        // displayer.
        assertEquals(2, manager.lists.size());
        Displayer[] sent = (Displayer[]) manager.lists.get(1);
        assertEquals(1, sent.length);
        assertNotNull(sent[0]);
    }
}
