package net.callaren.displayator.core;

import java.util.List;

/**
 * A tile seen as raw image bytes, with its coordinates and size exposed as boxed Integers.
 */
public interface DataTile {

	/**
	 * @return
	 * the image data of the tile in a byte[ ]
	 * it should be seen as a pointer (image data is not copied ie : user's alteration to the output byte[ ] will be reflected in the Tile Object
	 */
	public abstract byte[] getData();
	
	/**
	 * the List should be in this order : x,y,z,imageData byte[ ]
	 * @return
	 */
	public abstract List getTile();

	/**
	 * return the tile position in its level
	 */
	public Integer _x() ;
	public Integer _y();
	public Integer _z();
	public Integer _width();
	public Integer _height();
	



}
