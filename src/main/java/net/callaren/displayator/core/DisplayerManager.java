package net.callaren.displayator.core;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Interface for the Class managing every Displayers
 *
 *
 *
 */
public interface DisplayerManager {
	/**
	 * called by a displayer to transfer the picture size (x,y) and an optionnal
	 * byte[] to the Manager object
	 */
	public void setPictureInfo(Dimension pictureSize, byte[] miniatureData);

	/**
	 * @param displayersArray
	 *            sets the list of the created displayers managed by this object
	 */
	public void receiveDisplayers(Displayer[] displayersArray);

	/**
	 * @param d
	 *            the resized Displayer
	 * @param size
	 *            tells this object that this displayer has been resized
	 */
	public void displayerResized(Displayer d, Dimension size);

	/**
	 * @param d
	 *            the displayer that moved around
	 * @param absolutePosition
	 *            it moved to this absolutePosition in the picture
	 */
	public void displayerMoved(Displayer d, Point absolutePosition);

	/**
	 * @param b
	 *            true lock them
	 *            false unlock them
	 */
	void lockAllDisplayer(boolean b);

}
