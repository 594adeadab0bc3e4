package net.callaren.displayator.core.implementation;

import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.callaren.displayator.core.Tile;
import net.callaren.displayator.network.DisplayerServer;
import net.callaren.displayator.network.ProviderServer;

/**
 * Test helper: pictures whose 128x128 blocks each have their own colour, and the provider and
 * displayer started as their mains start them.
 */
public class Wall {

    /** a new temporary directory, with the trailing separator the provider's -tmp expects */
    public static String dir() throws Exception {
        return Files.createTempDirectory("wall").toString() + File.separator;
    }

    /** colour of block (x, y) of picture variant v */
    public static Color expected(int x, int y, int v) {
        return new Color(x * 40, y * 50, 64 + v * 128);
    }

    public static String picture(String dir, String name, int w, int h, int v) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int x = 0; x * 128 < w; x++) {
            for (int y = 0; y * 128 < h; y++) {
                g.setColor(expected(x, y, v));
                g.fillRect(x * 128, y * 128, 128, 128);
            }
        }
        g.dispose();
        File f = new File(dir, name);
        ImageIO.write(img, "png", f);
        return f.getPath();
    }

    /** true when the tile's top-left corner shows its block of picture variant v */
    public static boolean shows(Tile t, int v) {
        if (t == null)
            return false;
        BufferedImage img = new BufferedImage(t.width(), t.height(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        t.getPic().paintIcon(null, g, 0, 0);
        g.dispose();
        Color c = new Color(img.getRGB(2, 2));
        Color e = expected(t.x(), t.y(), v);
        return Math.abs(c.getRed() - e.getRed()) < 16 && Math.abs(c.getGreen() - e.getGreen()) < 16
                && Math.abs(c.getBlue() - e.getBlue()) < 16;
    }

    /** true when the displayer knows the tiles x0..x1 by y0..y1 of picture variant v */
    public static boolean shows(DisplayerImpl d, int x0, int y0, int x1, int y1, int v) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                if (!shows((Tile) d.knownTiles.get(d.getLocalKey(new Point(x, y))), v))
                    return false;
        return true;
    }

    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean())
                return;
            Thread.sleep(100);
        }
        fail("timed out waiting until " + what);
    }

    /** provider on a 700x560 picture (6x5 tiles) of variant 0; returns the picture's directory */
    public static String startProvider() throws Exception {
        String dir = dir();
        ProviderServer.main(new String[] { "-tmp", dir, "-image", picture(dir, "wall.png", 700, 560, 0) });
        return dir;
    }

    public static DisplayerImpl startDisplayer() throws Exception {
        DisplayerServer.main(new String[] { "127.0.0.1" });
        return DisplayerImpl.displayer;
    }
}
