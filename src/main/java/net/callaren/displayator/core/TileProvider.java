package net.callaren.displayator.core;

import java.awt.Dimension;

import javax.swing.ImageIcon;

/**
 * interface for a class able to compute tiles to be displayed
 *
 *
 *
 */
public interface TileProvider {

	/**
	 * Client side function
	 * defines a default Tile to be sent when the tiles are failing to be computed (disk or network access issues)
	 * @param tileFile
	 */
	public void setDefaultTileFile(String tileFile);
	/**
	 * Client side function
	 * sets the file for a given level of abstraction within this provider
	 * @param zoomName : just a number between 0 and <zoom factor> anyway.
	 * @param tileFile the tile to be computed when we need the zoomName representation
	 */
	public void setFile(String zoomName, String tileFile);

	/**
	 * Client side function
	 *asks to the provider to compute some Tiles  for this displayer
	 * @param requester
	 * @param coordinates the coordinates of the Tiles to be computed
	 */
	public void askForTiles(Displayer requester, TileCoordinate[] coordinates);
	/**
	 *@param requester the displayer asking for the tiles
	 * @param coord the coordinate of the requested tile
	 */
	public Tile askForSingleTile(Displayer requester, TileCoordinate coord) ;
	
	/**
	 * Client side function
	 * @return the default tile
	 */
	public Tile getDefaultTile();

	/**
	 * @return the miniature of the full view of the image
	 */

	public ImageIcon getMiniature();

	/**
	 * @return a byte[] of the miniature of the full view of the image
	 */
	public byte[] getMiniatureData();

	/**
	 * @return the size of the original picture
	 */
	public Dimension getPictureSize();

	/**
	 * Client side function
	 * tells the provider to stop for the given displayer
	 * @param displayer
	 */
	public void removeDisplayer(Displayer displayer);

	/**
	 * gives to this object the caller that is supposed to manage this Provider
	 * Client side function
	 *
	 * @param manager
	 */
	public void askForDisplayers(DisplayerManager manager);

	
}
