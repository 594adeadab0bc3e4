package net.callaren.displayator.core.implementation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

import net.callaren.displayator.core.Displayer;
import net.callaren.displayator.core.DisplayerManager;
import net.callaren.displayator.core.Tile;
import net.callaren.displayator.core.TileCoordinate;
import net.callaren.displayator.core.TileProvider;

/**
 * This class manages the tiles for one picture and serves them to the
 * displayer components.
 *
 */
public class TileProviderImpl implements TileProvider {
	private static TileProviderImpl provider;
	public static String MINIATURE_PREFIX = "mini.";
	public static String DIMENSION_SUFFIX = ".dim";
	public static String DIMENSION_SEPARATOR = "_by_";
	public static String TILES_DIRECTORY_SUFFIX = "_tiles";
	public static String TILE_PREFIX = "tile_";
	public static String TILE_ZOOM_SEPARATOR = "_z_";
	public static String TILE_COORDINATE_PREFIX = "_x_";
	public static String TILE_COORDINATE_SEPARATOR = "_y_";
	String file, pathToFile, tmpPath, tileDirPath;
	List tileToAsk = new LinkedList();
	Tile defaultTile;
	byte[] defaultTileData, miniatureData;
	ImageIcon miniature;
	Tile emptyTile;
	Map tiles = Collections.synchronizedMap(new HashMap());
	TileDistributor thread;
	boolean notQuit = true;
	Dimension pictureSize = new Dimension(0,0),
				pictureTiles = new Dimension(0,0);
	Map addressToDisplayer = new HashMap();
	DisplayerManager manager;

	/**
	 * Private constructor, to get an instance, call getInstance() method instead
	 *
	 */
	private TileProviderImpl() { }
	
	/**
	 * Return an instance of this class.
	 * 
	 * @return
	 *		an instance of <code>TileProvider</code> implementation
	 *
	 */
	public static TileProvider getInstance() {
		// Creates the shared instance on first call and returns the same one afterwards.
		if (provider == null) {
			provider = new TileProviderImpl();
		}
		return provider;
	}
	
	/**
	 * Unlike setDefaultTileFile, this does not recalculate the tiles.
	 */
	public void setDefaultTileData(byte[] data) {
		defaultTileData = data;
		defaultTile = new SimpleTile(new ImageIcon(data), 0, 0);
	}
	
	/**
	 * The default tile is set here, and new default tiles are created/managed
	 * from there.
	 *
	 */
	public void setDefaultTileFile(String file) {
		byte[] b = ServerSideTile.getImageByteArrayFromFile(new File(file));
		defaultTileData = b;
		// The default tile's width and height set the size of every tile cut from the picture.
		defaultTile = new SimpleTile(new ImageIcon(b), 0, 0);
		calculateTiles(); 
	}
	
	public void setFile(String tmpPath, String pathToFile) {
		// file is the part after the last separator. Without a separator, end is -1 and file is
		// the whole path.
		int end = pathToFile.lastIndexOf(File.separatorChar);
		file = pathToFile.substring(end +1, pathToFile.length());
		if (tmpPath == null) {
			this.tmpPath = pathToFile.substring(0, end + 1);
			file = pathToFile.substring(end +1, pathToFile.length());
		} else {
			this.tmpPath = tmpPath;
		}
		this.pathToFile = pathToFile;
		calculateTiles();
	}
	
	/**
	 * Return the key of the tile located at the given coordinates, which is
	 * also the base name of its tile file.
	 * 
	 * @param x : x location of the tile to be served
	 * @param y : y location of the tile to be served
	 * @param z : zoom location of the tile to be served
	 * @return
	 *         TILE_PREFIX + file + TILE_ZOOM_SEPARATOR + z + TILE_COORDINATE_PREFIX + x
	 *         + TILE_COORDINATE_SEPARATOR + y
	 */
	private String getKey(int x, int y, int z) {
		// Example: file "a.jpg", x=2, y=3, z=0 gives "tile_a.jpg_z_0_x_2_y_3". Tile files on disk
		// are this key plus ".jpg", and the same key indexes the tiles map.
		return new StringBuffer(TILE_PREFIX)
		.append(file)
		.append(TILE_ZOOM_SEPARATOR)
		.append(z)
		.append(TILE_COORDINATE_PREFIX)
		.append(x)
		.append(TILE_COORDINATE_SEPARATOR)
		.append(y).toString();
	}
	
	/**
	 * Return the coordinate of the tile from the tileFile.
	 * 
	 * @param tileFile
	 * 				file from which we want to extract the coordinate
	 * @return
	 * 				coordinate of the tile
	 */
	private Point getCoordinateFromTileFile (String tileFile) {
		// Parses the name written by calculateTiles: for "tile_a.jpg_z_0_x_2_y_3.jpg", x is the
		// text between "_x_" and "_y_" (2), and y runs from after "_y_" to the last '.' (3), so a
		// name without an extension after y does not parse.
		int start = tileFile.indexOf(TILE_COORDINATE_PREFIX)+TILE_COORDINATE_PREFIX.length();
		int end = tileFile.indexOf(TILE_COORDINATE_SEPARATOR);
		int x = Integer.parseInt(tileFile.substring(start, end));
		start = end + TILE_COORDINATE_SEPARATOR.length();
		end = tileFile.lastIndexOf('.');
		int y = Integer.parseInt(tileFile.substring(start, end));
		return new Point(x,y);
	}
	
	/**
	 * Return the zoom level of the tile from the tileFile.
	 * 
	 * @param tileFile
	 * 				file from which we want to extract the coordinate
	 * @return
	 * 				zoom level of the tile
	 */
	private int getZoomFromTileFile (String tileFile) {
		int start = tileFile.indexOf(TILE_ZOOM_SEPARATOR) + TILE_ZOOM_SEPARATOR.length();
		int end = tileFile.indexOf(TILE_COORDINATE_PREFIX);
		int z = Integer.parseInt(tileFile.substring(start, end));
		return z;
	}
	
	/**
	 * Recreates the data of the image by allocating the corresponding 
	 * tile for every tile file present in the specified directory.
	 * This function also calculate the miniature values.
	 * 
	 * @param tileDir
	 * 				directory where all the tiles are
	 * @param tileDirPath
	 * 				path of the directory
	 */
	public void getImageDataFromDiretory(File tileDir, String tileDirPath) {
		ServerSideTile tile;
		String fileName;
		String[] allFiles;
		int w, h;
		int middle, middleEnd, end;
		System.out.println("tiles dir exist !!!!!");
		allFiles = tileDir.list();
		for (int i = 0; i < allFiles.length; i++) {
			String string = allFiles[i];
			fileName = new StringBuffer(tileDirPath)
							.append(File.separator)
							.append(string)
							.toString();
			// MINIATURE
			if (string.startsWith(MINIATURE_PREFIX)) {
				System.out.println(new StringBuffer("found miniature : ").append(string).toString());
				miniatureData = ServerSideTile.getImageByteArrayFromFileName(fileName);
				miniature = new ImageIcon(miniatureData);
				System.out.println(new StringBuffer("tried to open miniature at ")
							.append(fileName)
							.append(" : w=")
							.append(miniature.getIconWidth())
							.append(" h=")
							.append(miniature.getIconHeight()).toString());
			}
			// DIMENSION
			if (string.endsWith(DIMENSION_SUFFIX)) {
				System.out.println(new StringBuffer("found dimension : ").append(string).toString());
				// "640_by_480.dim" gives w=640 and h=480. The tile count uses defaultTile, so it
				// must be set before this runs.
				middle = string.indexOf(DIMENSION_SEPARATOR);
				end = string.indexOf(DIMENSION_SUFFIX);
				middleEnd = string.indexOf(DIMENSION_SEPARATOR) + DIMENSION_SEPARATOR.length();
				w = Integer.parseInt(string.substring(0, middle));
				h = Integer.parseInt(string.substring(middleEnd, end));
				int nbX = w / defaultTile.width() + 1;
				int nbY = h / defaultTile.height() + 1;
				pictureTiles = new Dimension(nbX, nbY);
				pictureSize = new Dimension(w, h);
			}
			// TILES
			if (string.startsWith(TILE_PREFIX)) {
				//restore tile coordinate
				Point p = getCoordinateFromTileFile(string);
				//restore tile data and store the Tile instance
				byte[] tileData = ServerSideTile.getImageByteArrayFromFileName(fileName);
				// Restored tiles are always stored at zoom 0, whatever zoom the name holds.
				tile = new ServerSideTile(p.x, p.y, 0, tileData);
				tiles.put(getKey(p.x, p.y, 0), tile);
			}
		}
	}
	
	/**
	 * Precalculate the tiles of the currently displayed image by extracting in small
	 * parts the current image.
	 * This function first check if the images folder exists. If it does, then it means 
	 *the images has already been put into tiles
	 */
	public void calculateTiles() {
		System.out.println("calculating tiles...");
		ImageIcon ic = null;
		File tileDir;
		int nbX, nbY, pictureWidth, pictureHeight;
		Image img;
		BufferedImage out;
		// Both the default tile and the file are needed. Whichever of setDefaultTileFile and
		// setFile is called second triggers the tiling.
		if (defaultTile == null) {
			return;
		}
		if (file == null || tmpPath == null) {
			return;
		}
		// CHECKING IF TILED FILES EXISTS
		tileDirPath = new StringBuffer(tmpPath).append(file).append(TILES_DIRECTORY_SUFFIX).toString();
		tileDir = new File(tileDirPath);
		try {
			//tile does not exist
			if (!tileDir.exists() || !tileDir.isDirectory()) {
				System.out.println("re creating the tiles");
				try {
					System.out.println(new StringBuffer("path to file : ").append(pathToFile).toString());
					ic = new ImageIcon(pathToFile);
					System.out.println(new StringBuffer("file properties : ")
							.append(ic.getIconWidth())
							.append(" by ")
							.append(ic.getIconHeight()).toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// ImageIcon reports -1 when the image could not be loaded. The whole process then
				// exits.
				if (ic.getIconHeight() == -1) {
					System.err.println(new StringBuffer("file not found: ").append(file).toString());
					System.exit(-1);
				}
				tileDir.mkdir();
				tileDir.createNewFile();
				img = ic.getImage();
				pictureWidth = ic.getIconWidth();
				pictureHeight = ic.getIconHeight();
				// One extra column and row are added to the integer division: 600 / 256 + 1 = 3
				// columns.
				nbX = pictureWidth / defaultTile.width() + 1;
				nbY = pictureHeight / defaultTile.height() + 1;
				pictureTiles = new Dimension(nbX, nbY);
				pictureSize = new Dimension(pictureWidth, pictureHeight);
				ServerSideTile t;
				for (int x = 0; x < nbX; x++) {
					for (int y = 0; y < nbY; y++) {
						out = new BufferedImage(defaultTile.width(),defaultTile.height(),BufferedImage.TYPE_INT_RGB);
						Graphics2D g2 = out.createGraphics();
						g2.setColor(Color.DARK_GRAY);
						g2.fillRect(0,0, defaultTile.width(),defaultTile.height());
						int tileStartX = x * defaultTile.width();
						int tileStartY = y * defaultTile.height();
						int tileEndX = tileStartX + defaultTile.width();
						int tileEndY = tileStartY + defaultTile.height();
						int thisTileWidth = defaultTile.width();
						int thisTileHeight = defaultTile.height();
						// Edge tiles are clipped to the picture: width 600, tile 256, x=2 gives
						// start 512 and end 768, so 168 is removed, the copied width is 88 and the
						// end becomes 600. The rest stays dark gray from the fill.
						if (tileEndX > ic.getIconWidth()) {
							thisTileWidth -= tileEndX - ic.getIconWidth();
							tileEndX = ic.getIconWidth();
						}
						if (tileEndY > ic.getIconHeight()) {
							thisTileHeight -= tileEndY - ic.getIconHeight();
							tileEndY = ic.getIconHeight();
						}
						// The source and destination rectangles have the same size, so pixels are
						// copied 1:1 without scaling.
						g2.drawImage(img, 0,0,
								thisTileWidth, thisTileHeight,
								tileStartX, tileStartY,
								tileEndX, tileEndY,
								null);
						g2.dispose();
						try {
							File f = new File(tileDirPath, new StringBuffer(getKey(x,y,0)).append(".jpg").toString());
							ImageIO.write(out, "jpg", f);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						t = new ServerSideTile(x,y,0,out);
						tiles.put(getKey(x,y,0), t);
					}
				}
				out = new BufferedImage(defaultTile.width(),defaultTile.height(),BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = out.createGraphics();
				g2.setColor(Color.DARK_GRAY);
				g2.fillRect(0,0, defaultTile.width(),defaultTile.height());
				g2.dispose();
				emptyTile = new SimpleTile(new ImageIcon(out), 0, 0);
				//create miniature
				System.out.println(new StringBuffer("ic dimensions : ")
										.append(ic.getIconWidth()).append(" ")
										.append(ic.getIconHeight()).toString());
				// The miniature fits a 500 by 500 box with its aspect ratio kept: 1000x400 gives
				// scaleX 0.5, scaleY 1.25, factor 0.5, so 500x200. Pictures smaller than 500 in
				// both directions are enlarged.
				double scaleX = 500 / (double)ic.getIconWidth();
				double scaleY = 500 / (double)ic.getIconHeight();
				System.out.println(new StringBuffer("scaleX=").append(scaleX)
								.append(" scaleY=").append(scaleY).toString());
				double scaleFactor = Math.min(scaleX, scaleY);
				out = new BufferedImage((int)(ic.getIconWidth() * scaleFactor), 
						(int)(ic.getIconHeight()*scaleFactor), 
						BufferedImage.TYPE_INT_RGB);
				g2 = (Graphics2D)out.getGraphics();
				g2.setColor(Color.DARK_GRAY);
				System.out.println(new StringBuffer("scale factor = ").append(scaleFactor).toString());
				g2.scale(scaleFactor, scaleFactor);
				ic.paintIcon(null, g2, 0,0);
				g2.dispose();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ImageIO.write(out, "jpg", bos);
				miniatureData = bos.toByteArray();
				miniature = new ImageIcon(out);
				//putting the miniature file in the tile dir
				File f = new File(tileDirPath, new StringBuffer(MINIATURE_PREFIX).append(file).toString());
				ImageIO.write(out, "jpg", f);
				System.out.println(new StringBuffer("miniature file : ").append(f).toString());
				//keeping the file with dimension info
				f = new File(tileDirPath, new StringBuffer(String.valueOf(ic.getIconWidth()))
												.append(DIMENSION_SEPARATOR)
												.append(ic.getIconHeight())
												.append(DIMENSION_SUFFIX).toString());
				f.createNewFile();
				System.out.println(new StringBuffer("dimension file :").append(f).toString());
			} else {
				//getting tiles data, the miniature data and the total picture dimensions
				getImageDataFromDiretory(tileDir, tileDirPath);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// The first completed call starts the distributor thread, which later pictures keep, so
		// askForTiles needs a completed calculateTiles first.
		if (thread == null) {
			System.out.println("Starting Thread");
			thread = new TileDistributor();
			thread.start();
		}
		firePictureChanged();
	}
	
	/**
	 * Return the <code>Displayer</code> registered under the given address.
	 * 
	 * @param displayerAddress
	 * 			the address under which the <code>Displayer</code> was registered
	 * @return
	 * 			the registered <code>Displayer</code>, or null if there is none
	 */
	public Displayer getDisplayer(String displayerAddress) {
		return (Displayer)addressToDisplayer.get(displayerAddress);
	}
	
	/**
	 * Registers a <code>Displayer</code> under the given id and notifies the
	 * <code>DisplayerManager</code>, if any, of the new set of displayers.
	 * 
	 * @param displayerID
	 * 				the id under which the displayer is registered
	 * @param disp
	 * 				the <code>Displayer</code> requesting to be registered
	 */
	public void addDisplayer(String displayerID, Displayer disp) {
		addressToDisplayer.put(displayerID, disp);
		ManagerUpdater updater = new ManagerUpdater(false);
		updater.start();
	}
	
	/**
	 * Queues the requested tiles. The tiles are given to the <code>Displayer</code>
	 * asynchronously, as soon as the distributor thread finds them.
	 * 
	 * @param displayer
	 * 				the <code>Displayer</code> object which is asking the tiles, it's the one that will be notified
	 * 				as soon as a tile is ready
	 * @param requests
	 * 				the objects with the coordinates of the tiles
	 */
	public void askForTiles(Displayer displayer, TileCoordinate[] requests) {
		thread.requestTiles(displayer, requests);
	}
	
	/**
	 * Return one tile, given the coordinate of this tile and the <code>Displayer</code> to which
	 * the <code>Tile</code> will be given.
	 * 
	 * <p>This method is useful in the case only one tile needs to be displayed, instead of waiting for the multiple-tile
	 * distributor process to wake up.
	 */
	public Tile askForSingleTile(Displayer displayer, TileCoordinate request) {
		// Synchronous map lookup that bypasses the distributor queue. Returns null when no tile
		// exists for that key; displayer is not used.
		return (Tile)tiles.get(getKey(request.x, request.y, request.z));
	}
	
	public Tile getDefaultTile() {
		return defaultTile;
	}

	public byte[] getDefaultTileData() {
		return defaultTileData;
	}

	/**
	 * Return the size of the image in the format Dimension
	 * 
	 * @return a representation of the image size in the form of <code>java.awt.Dimension</code> instance
	 */
	public Dimension getPictureSize() {
		return pictureSize;
	}
	
	/**
	 * This method is called whenever the picture displayed has changed (another picture, another folder).
	 * Do not confuse with the <code>setFile</code> as this method is used to notify that a change has occurred
	 * by the implementation, and not to order the data and actions to be taken accordingly
	 */
	public void firePictureChanged() {
		for (Iterator iter = addressToDisplayer.values().iterator(); iter.hasNext();) {
			Displayer element = (Displayer) iter.next();
			element.refresh();
			element.setImageSize(pictureSize);
		}
	}
	
	public void moveImage(Point offset) {
		for (Iterator iter = addressToDisplayer.values().iterator(); iter.hasNext();) {
			Displayer element = (Displayer) iter.next();
			element.setImageSize(pictureSize);
		}
	}
	
	public void removeDisplayer(Displayer displayer) {
		String keyForRemove = "";
		for (Iterator iter = addressToDisplayer.keySet().iterator(); iter.hasNext();) {
			String addr = (String) iter.next();
			// Matched by identity (==), and only the first matching address is removed.
			if (displayer == addressToDisplayer.get(addr)) {
				keyForRemove = addr;
				break;
			}
		}
		addressToDisplayer.remove(keyForRemove);
		ManagerUpdater updater = new ManagerUpdater(false);
		updater.start();
	}
	
	public void removeDisplayer(String displayerID) {
		addressToDisplayer.remove(displayerID);
		ManagerUpdater updater = new ManagerUpdater(false);
		updater.start();
	}
	
	public void askForDisplayers(DisplayerManager manager) {
		this.manager = manager;
		ManagerUpdater updater = new ManagerUpdater(true);
		updater.start();
	}

	public byte[] getMiniatureData() {
		return miniatureData;
	}

	public ImageIcon getMiniature() {
		return miniature;
	}

	/**
	 * Inner class in charge of distributing the tiles to the
	 * <code>Displayer</code> instances that asked for them. It stores the
	 * tile requests and the displayers waiting for each tile.
	 *
	 */
	public class TileDistributor extends Thread {
		
		LinkedList askedCoordinates;
		Map tileToDisplayer = new HashMap();
		
		public TileDistributor() {
			askedCoordinates = new LinkedList();
		}

		public void requestTiles(Displayer displayer, TileCoordinate[] tiles) {
			//fill the list with the coordinates to ask 
			synchronized (askedCoordinates) {
				synchronized (tileToDisplayer) {
					for (int i = 0; i < tiles.length; i++) {
						TileCoordinate coordinate = tiles[i];
						askedCoordinates.add(coordinate);
						String key = getKey(coordinate.x, coordinate.y, coordinate.z);
						Object o = tileToDisplayer.get(key);
						if (o == null) {
							Set displayers = new HashSet();
							displayers.add(displayer);
							tileToDisplayer.put(key, displayers);
						} else {
							((Set)o).add(displayer);							
						}
					}
				}
			}
		}
		
		public void receiveTile(Tile t) {
			synchronized (tileToDisplayer) {
				// Zoom is fixed at 0 because tiles are only ever built and restored at zoom 0. The
				// entry is removed after delivery, so a repeated coordinate later in the queue
				// reaches no displayer unless it was requested again.
				String key = getKey(t.x(), t.y(), 0);
				Set o = (Set)tileToDisplayer.get(key);
				if (o != null) {
					for (Iterator iter = o.iterator(); iter.hasNext();) {
						Displayer element = (Displayer) iter.next();
						element.receiveTile(t);
					}			
				}
				tileToDisplayer.remove(key);
			}
		}
		
		/**
		 * Serves the queued coordinates, newest first, from the precalculated tiles.
		 * Coordinates without a tile are dropped. Polls every 5 ms until
		 * <code>notQuit</code> is false.
		 */
		public void run() {
			while (notQuit) {
				synchronized (askedCoordinates) {
					// Coordinates with no matching tile are dropped without notifying anyone.
					while (askedCoordinates.size()>0) {
						// Newest requests are served first. Displayer callbacks run on this thread
						// with both locks held, so requestTiles from other threads waits until the
						// queue is drained.
						TileCoordinate coord = (TileCoordinate)askedCoordinates.getLast();
						ServerSideTile t = (ServerSideTile)tiles.get(getKey(coord.x, coord.y, coord.z));
						if (t != null) {
							receiveTile(t);
						} else {
							// no tile will come: forget who waits for it (requestTiles waits for
							// the queue's lock, held here)
							tileToDisplayer.remove(getKey(coord.x, coord.y, coord.z));
						}
						askedCoordinates.removeLast();
					}
				}
				try {
					sleep(5);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		
	}

	public class ManagerUpdater extends Thread {
		
		boolean sendPicture;
		
		public ManagerUpdater(boolean sendPicture) {
			this.sendPicture = sendPicture;
		}

		public void run() {
			// Nothing is sent until a manager has been registered through askForDisplayers.
			if (manager == null) {
				return;
			}
			// Only askForDisplayers asks for the picture size and miniature. Adding and removing
			// displayers sends the list alone. The picture info goes first, so that the manager
			// knows its size ratio before it makes a rectangle for each displayer.
			if (sendPicture) {
				manager.setPictureInfo(pictureSize, getMiniatureData());
			}
			Collection col = addressToDisplayer.values();
			manager.receiveDisplayers((Displayer[])col.toArray(new Displayer[col.size()]));
		}
	}
	
	/**
	 * Basic local test of the TileProvider class
	 * 
	 * @param args : unused
	 */
	public static void main(String[] args) {
		ImageIcon ic = new ImageIcon("src/ressources/DefaultTile_256_256.png");
		SimpleTile def = new SimpleTile(ic, 0, 0);

		System.out.println(new StringBuffer("ic properties : ")
											.append(ic.getIconWidth())
											.append(" x ")
											.append(ic.getIconHeight()).toString());
		def.setPic(ic);
		TileProvider provider = new TileProviderImpl();
		String file = "imageTest2.jpg";
		provider.setFile("src/ressources/", file);
		DisplayerImpl display = null;

		JFrame f = new JFrame();
		
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setContentPane(display);
		f.setBounds(15, 15, 500, 500);
		try {
			display.setCoordinate(new Point(0,0));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		display.setSize(new Dimension(300,300));
		f.setBounds(15,15,500,500);
		f.pack();
		f.setVisible(true);
		f.addComponentListener(display);
	}
	
}
