package net.callaren.displayator.core.implementation;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.callaren.displayator.core.DataTile;
import net.callaren.displayator.core.Tile;

/**
 * Server Side Tile for holding data to be sent
 the essential part of this class is the byte[] in which the tile is stored already in jpg
 *
 *
 *
 */
public class ServerSideTile implements DataTile, Tile {

    public int x, y, z;

    /**
     * -1 means the size is not known yet. height() and width() decode imageData on first call, and
     * the size stays -1 if imageData is null.
     */
    public int width = -1, height = -1;

    /**
     * JPEG bytes returned by getData without copying, so writes through that array change this
     * tile.
     */
    public byte[] imageData;

    /**
     * simple constructor
     *
     * @param x
     * @param y
     * @param z
     * @param imageData
     */
    public ServerSideTile(int x, int y, int z, byte[] imageData) {
        super();
        this.x = x;
        this.y = y;
        this.z = z;
        this.imageData = imageData;
    }

    /**
     * constructor loading the image from a file
     *
     * @param x
     * @param y
     * @param z
     * @param fileName
     */
    public ServerSideTile(int x, int y, int z, String fileName) {
        super();
        this.x = x;
        this.y = y;
        this.z = z;
        this.imageData = getImageByteArrayFromFileName(fileName);
    }

    public ServerSideTile(int x, int y, int z, BufferedImage image) {
        super();
        this.x = x;
        this.y = y;
        this.z = z;
        // Size is taken from the image directly, so no later decode is needed.
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.imageData = getByteArrayFromImage(image);
    }

    /**
     * @param name
     * @return
     * a byte[] with jpeg compressed format of the image in <name>
     */
    public static byte[] getImageByteArrayFromFileName(String name) {
        File f = new File(name);
        return getImageByteArrayFromFile(f);
    }
 /**
  * Encodes as JPEG, which is lossy. On IOException, the stack trace is printed and null is
  * returned.
  */
 public static byte[] getByteArrayFromImage(BufferedImage picture){

        byte[] buffer = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The JPEG writer refuses an alpha channel: such a picture is drawn onto an RGB one first.
            if (picture.getColorModel().hasAlpha()) {
                BufferedImage rgb = new BufferedImage(picture.getWidth(), picture.getHeight(),
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = rgb.createGraphics();
                g2.drawImage(picture, 0, 0, null);
                g2.dispose();
                picture = rgb;
            }
            ImageIO.write(picture, "jpg", bos);
            buffer = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace(); }
            return buffer;
    }
    /**
     * @param f
     * @return
     * a byte[] with jpeg compressed format of the image in <f>
     */
    public static byte[] getImageByteArrayFromFile(File f) {
        byte[] buffer = null;
        try {
            // Whatever the source file format, the stored bytes are re-encoded as JPEG.
            BufferedImage picture = javax.imageio.ImageIO.read(f);
            // read answers null for a format that no reader knows
            if (picture == null)
                throw new IOException("no image reader for " + f);
            buffer = getByteArrayFromImage(picture);
        } catch (java.io.IOException ioExc) {
            // The exception is only printed, so an unreadable file yields a null array.
            ioExc.printStackTrace();
        }

        return buffer;

    }

    /*
     * (non-Javadoc)
     *
     * @see net.callaren.displayator.core.DataTile#getData()
     */
    public byte[] getData() {
        return imageData;
    }

    /*
     * (non-Javadoc)
     *
     * @see net.callaren.displayator.core.DataTile#getTile()
     */
    public List getTile() {
        // Order x, y, z, data, as DataTile.getTile requires.
        List l = new LinkedList();
        l.add(new Integer(x));
        l.add(new Integer(y));
        l.add(new Integer(z));
        l.add(imageData);
        return l;
    }

	public Integer _height()
	{
		return new Integer(this.height());
	}
	
	public Integer _width()
	{
		return new Integer(this.width());
	}
	
	public Integer _x()
	{
		return new Integer(x);
	}
	
	public Integer _y()
	{
		return new Integer(y);
	}
	public Integer _z()
	{
		return new Integer(z);
	}

	
	public ImageIcon getPic() {
        // Decodes a fresh icon from the bytes on every call.
        return new ImageIcon(this.imageData);
    }

    /*
     * (non-Javadoc)
     *
     * @see net.callaren.displayator.core.Tile#height()
     */
    public int height() {
        if (height == -1) initializeDimensions();
        return height;
    }

    /*
     * (non-Javadoc)
     *
     * @see net.callaren.displayator.core.Tile#width()
     */
    public int width() {
        if (width == -1) initializeDimensions();
        return width;
    }

    private void initializeDimensions() {

        if (imageData != null) {
            ImageIcon ic = new ImageIcon(imageData);
            height = ic.getIconHeight();
            width = ic.getIconWidth();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see net.callaren.displayator.core.Tile#setCoord(int, int)
     */
    public void setCoord(int _x, int _y) {
        this.x = _x;
        this.y = _y;
    }

    /*
     * (non-Javadoc)
     *
     * @see net.callaren.displayator.core.Tile#setPic(javax.swing.ImageIcon)
     */
    public void setPic(ImageIcon p) {
        // Paints the icon into an RGB image, as JPEG has no alpha, and stores it as JPEG. On any
        // exception, the previous data and size are kept.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            BufferedImage image = new BufferedImage(p.getIconWidth(), p
                    .getIconHeight(), BufferedImage.TYPE_INT_RGB);
            p.paintIcon(null, image.createGraphics(), 0, 0);
            ImageIO.write(image, "jpg", bos); 
            imageData = bos.toByteArray(); 
            // Size fields change only after encoding has succeeded, so they stay consistent with
            // imageData.
            width = p.getIconWidth();
            height = p.getIconHeight();
        } catch(Exception ex) { 
            ex.printStackTrace();
        }

    }

 public int x(){
 	return x;
 }
 public int y(){
 	return y;
 }
}
