package net.callaren.displayator.core;

import javax.swing.ImageIcon;

/**
 * A Tile used for image pieces
 *
 */
public interface Tile {

	/**
	 * @return
	 * the tile position in its level
	 */
	public int x();
	public int y();
	
	/**
	 * width and height are in pixels, while x and y are grid indices. Tile 3 with a width of 256
	 * starts at pixel 768.
	 */
	public abstract int width() ;
	
	public abstract int height() ;

	/**
	 * sets the Tile postion
	 *
	 * @param x
	 * @param y
	 */
	public void setCoord(int x, int y);

	/**
	 * returns the intern picture used for this tile (can be whatever is needed,
	 * we just have to be sure that the TileProvider and the Displayer know
	 * about it)
	 *
	 * @return
	 */
	public ImageIcon getPic();

	/**
	 * sets the picture used for the tile, just like getPic
	 *
	 * @param pic
	 */
	public void setPic(ImageIcon pic);



}
