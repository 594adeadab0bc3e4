package net.callaren.displayator.core.implementation;

import javax.swing.ImageIcon;

import net.callaren.displayator.core.Tile;

/**
 * Client Side Tile holding its picture as an ImageIcon, ready to be painted
 *
 *
 *
 */
public class SimpleTile implements Tile {

    public int x, y;

    public ImageIcon pic;

    /**
     * simple constructor
     *
     * @param pic
     * @param x
     *            grid index
     * @param y
     *            grid index
     */
    public SimpleTile(ImageIcon pic, int x, int y) {
        super();
        this.pic = pic;
        this.x = x;
        this.y = y;
    }

    public ImageIcon getPic() {
        return pic;
    }

    public void setPic(ImageIcon p) {
        this.pic = p;
    }

    /*
     * (non-Javadoc)
     *
     * @see net.callaren.displayator.core.Tile#width()
     */
    public int width() {
        return pic.getIconWidth();
    }

    /*
     * (non-Javadoc)
     *
     * @see net.callaren.displayator.core.Tile#height()
     */
    public int height() {
        return pic.getIconHeight();
    }

    public void setCoord(int _x, int _y) {
        this.x = _x;
        this.y = _y;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }
}
