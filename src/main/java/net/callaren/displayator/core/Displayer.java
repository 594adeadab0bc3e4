package net.callaren.displayator.core;

import java.awt.Dimension;
import java.awt.Point;

/**
 * interface of an object knowing the displayed area within a Tile Provider
 *
 *
 *
 *
 */
public interface Displayer {

	/**
	 * sets the coordinate of this displayer
	 *
	 * @param absolutePosition
	 */
	public void setCoordinate(Point absolutePosition);

	/**
	 * informs the Displayer of the picture size in pixels it is displaying
	 *
	 * @param d
	 */
	public void setImageSize(Dimension d);

	/**
	 * defines the default tile used when another tile can't be computed
	 *
	 * @param defaultTile
	 */
	public void setDefaultTile(Tile defaultTile);

	/**
	 * asks the Displayer to refresh its content
	 *
	 *
	 */
	public void refresh();

	/**
	 * send a new Tile to the Displayer
	 *
	 * @param t
	 */
	public void receiveTile(Tile t);

	/**
	 * @param displayerManager
	 *            the DisplayerManager who is supposed to communicate with this
	 *            Displayer
	 */
	public void receiveManager(DisplayerManager displayerManager);

	

}
