/*
 * Shows the part of a tiled picture that falls inside a draggable Swing panel. A change of
 * position or size rebuilds virtualView and calls viewChanged. fetchTiles then lists the grid
 * cells covering the panel, drops cached tiles outside them and hands the missing cells to a
 * TileListAsker thread, whose answers enter knownTiles through receiveTile and trigger a repaint.
 * paintComponent draws each cached tile that overlaps the view, offset by absolutePosition.
 * knownTiles is shared by the Swing thread and the asker threads and is locked in receiveTile,
 * fetchTiles and paintComponent. Button releases and frame resizes are reported to the manager
 * once one is set.
 */
package net.callaren.displayator.core.implementation;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;

import net.callaren.displayator.core.Displayer;
import net.callaren.displayator.core.DisplayerManager;
import net.callaren.displayator.core.Tile;
import net.callaren.displayator.core.TileCoordinate;
import net.callaren.displayator.core.TileProvider;

/**
 * Implementation of a Displayer
 *  it fetches tiles to fill  the size of the its JPanel
 *
 *
 *
 */
public class DisplayerImpl extends JPanel implements ComponentListener,
        Displayer {
    TileProvider provider;

    DisplayerManager manager;

    /**
     * Tiles keyed "x_y" by grid index, with the level not part of the key. fetchTiles keeps only
     * tiles still in range, in this same map object.
     */
    Map knownTiles;

    /**
     * Picture pixel shown at the panel's top-left corner; fetchTiles puts in the origin if it is
     * null.
     */
    Point absolutePosition;

    Tile defaultTile;

    /**
     * Picture pixels covered by the panel, rebuilt from absolutePosition and size. It stays null
     * until setCoordinate or setSize runs, and isVisible and mouseDragged read it.
     */
    Rectangle virtualView;

    Dimension size;

    Dimension imageSize;

    TileAsker tileAsker;

    MyMouseAdapter adapter;

    /**
     * Shared instance created by getInstance; receiveManager reports this object to the manager.
     */
    static DisplayerImpl displayer = null;

    /**
     * create a Displayer on a given Tile Provider
     *
     * @param provider
     */
    private DisplayerImpl(TileProvider provider) {
        super();
        this.provider = provider;
        absolutePosition = new Point(0, 0);
        size = new Dimension(0, 0);
        // The default tile's width and height are the grid step for topLeftTile, centerTile and
        // fetchTiles, so a tile of zero size makes their divisions throw.
        defaultTile = provider.getDefaultTile();
        knownTiles = new HashMap();
        tileAsker = new TileAsker();
        // This thread's run returns at once; fetchTiles runs on whichever thread calls
        // viewChanged.
        tileAsker.start();
        System.out.println("tileAsker started");
        imageSize = provider.getPictureSize();
        adapter = new MyMouseAdapter();
        addMouseListener(adapter);
        addMouseMotionListener(adapter);
    }

    public String getLocalKey(Point p) {
        return new StringBuffer(String.valueOf(p.x)).append("_").append(p.y)
                .toString();
    }

    public String getLocalKey(Tile t) {
        return new StringBuffer(String.valueOf(t.x())).append("_").append(
                t.y()).toString();
    }

    /**
     * Only the first call builds the panel; the provider passed on later calls is ignored.
     */
    public static Displayer getInstance(TileProvider prov) {
        if (displayer == null)
            displayer = new DisplayerImpl(prov);
        return displayer;
    }

    public void setFrame(JFrame f) {
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setContentPane(this);
        f.pack();
        f.setVisible(true);
        f.addComponentListener(this);
    }

    public void setCoordinate(Point p) {
        absolutePosition = p;
        virtualView = new Rectangle(absolutePosition, size);
        viewChanged();
    }

    public void setImageSize(Dimension d) {
        imageSize = d;
        viewChanged();
    }

    /**
     * Overrides Component.setSize so that the stored size and the view follow the panel.
     */
    public void setSize(Dimension d) {
        super.setSize(d);
        size = d;
        virtualView = new Rectangle(absolutePosition, size);
        viewChanged();
    }

    public void viewChanged() {
        tileAsker.fetchTiles();
        repaint();
    }

    public void setDefaultTile(Tile defaultTile) {
        this.defaultTile = defaultTile;
    }

    /**
     * Drops the known tiles before fetching, so that a new picture replaces the old one everywhere.
     */
    public void refresh() {
        knownTiles = new HashMap();
        viewChanged();
    }

    public void receiveTile(Tile t) {
        if (knownTiles != null) {
            synchronized (knownTiles) {
                knownTiles.put(getLocalKey(t), t);
            }
        } else {
            System.out
                    .println("received a tile while the tile array was still null!!!!!!??????");
        }
        repaint();
    }

    /**
     * Grid index times the tile's own size: tile (2,3) at 256 by 256 starts at picture pixel
     * (512,768).
     */
    private Point absoluteTilePos(Tile t) {
        Point p = new Point();
        if (t == null) {
            System.out.println("tile for which we ask the pos is null");
            return new Point(0, 0);
        }
        p.x = t.x() * t.width();
        p.y = t.y() * t.height();
        return p;
    }

    /**
     * Shifts by the view position: with absolutePosition (300,100), pixel (512,768) becomes panel
     * point (212,668).
     */
    private Point localTileCoord(Tile tile) {
        Point p = absoluteTilePos(tile);
        p.x -= absolutePosition.x;
        p.y -= absolutePosition.y;
        return p;
    }

    /**
     * The four corner tests, then the containment and intersection tests, accept any tile that
     * overlaps the view at all; a null virtualView makes the first test throw.
     */
    private boolean isVisible(Tile tile) {

        Point p = absoluteTilePos(tile);
        if (virtualView.contains(p))
            return true;
        p = new Point(p.x, p.y + tile.height());
        if (virtualView.contains(p))
            return true;
        p = new Point(p.x + tile.width(), p.y);
        if (virtualView.contains(p))
            return true;
        p = new Point(p.x, p.y - tile.height());
        if (virtualView.contains(p))
            return true;
        p = absoluteTilePos(tile);
        Rectangle tileShape = new Rectangle(p, new Dimension(tile.width(), tile
                .height()));
        if (tileShape.contains(virtualView))
            return true;
        if (tileShape.intersects(virtualView))
            return true;
        if (virtualView.contains(tileShape))
            return true;
        return false;
    }

    /**
     * Clamps the picture pixels left to the right of and below the position to the panel size and
     * to zero: a 1000x800 picture at position (900,0) in a 400x300 panel gives 100x300.
     */
    public Dimension getVisiblePictureArea() {
        Dimension p = new Dimension(0, 0);

        if (absolutePosition == null || imageSize == null)
            return p;
        int left = imageSize.width - absolutePosition.x;
        int top = imageSize.height - absolutePosition.y;
        if (top > size.height)
            top = size.height;
        if (top < 0)
            top = 0;
        if (left > size.width)
            left = size.width;
        if (left < 0)
            left = 0;

        p = new Dimension(left, top);
        return p;

    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // draw the known tiles that are visible
        synchronized (knownTiles) {
            Iterator iter = knownTiles.values().iterator();
            while (iter.hasNext()) {
                Tile element = (Tile) iter.next();
                if (isVisible(element)) {
                    Point localTile = localTileCoord(element);
                    element.getPic().paintIcon(this, g, localTile.x,
                            localTile.y);
                }
            }
        }
    }

    /**
     * Integer division picks the cell holding the top-left pixel: position (300,100) with
     * 256-pixel tiles gives cell (1,0).
     */
    private Point topLeftTile() {
        Point p = new Point();
        p.x = absolutePosition.x / defaultTile.width();
        p.y = absolutePosition.y / defaultTile.height();

        return p;
    }

    /**
     * Adds half the number of whole tiles across the panel: 800x600 with 256-pixel tiles adds
     * 800/256/2 = 1 and 600/256/2 = 1.
     */
    private Point centerTile() {
        int x = size.width / defaultTile.width() / 2;
        int y = size.height / defaultTile.height() / 2;
        Point p = this.topLeftTile();
        p.x += x;
        p.y += y;
        return p;
    }

    public void componentHidden(ComponentEvent arg0) {

    }

    public void componentMoved(ComponentEvent arg0) {

    }

    public void componentShown(ComponentEvent arg0) {

    }

    /**
     * The source is the JFrame that setFrame registered this listener on, so the panel takes the
     * whole frame's size.
     */
    public void componentResized(ComponentEvent arg0) {
        JFrame f = (JFrame) arg0.getSource();
        setSize(f.getSize());
        if (manager != null)
            manager.displayerResized(this, size);
    }

    public class TileAsker extends Thread {
        boolean notQuit = true;

        LinkedList tilesToAsk = new LinkedList();

        public void askForTiles(List missingTiles) {
            TileCoordinate[] coords = (TileCoordinate[]) missingTiles
                    .toArray(new TileCoordinate[missingTiles.size()]);
            TileListAsker asker = new TileListAsker(coords);
            asker.start();
        }

        public void run() {
        }

        /**
         * Covers the panel plus two extra cells each way for partly shown tiles. For example,
         * 800x600 at (300,100) with 256-pixel tiles gives start (1,0), 800/256+2 = 5 columns and
         * 600/256+2 = 4 rows, so cells x 1..5 by y 0..3, all at level 0. Cached cells inside that
         * block are kept, every other key is dropped, and the missing cells go to one new
         * TileListAsker.
         */
        public void fetchTiles() {
            if (absolutePosition == null)
                absolutePosition = new Point(0, 0);
            // list the tiles to be computed
            Point start = topLeftTile();
            int nbw = size.width / defaultTile.width() + 2;
            int nbh = size.height / defaultTile.height() + 2;
            List missingTiles = new LinkedList();
            // refresh the local knownTiles table cleaning up
            Map dontRemove = new HashMap();
            // under the map's lock, and in the same map, so that a tile arriving meanwhile is kept
            synchronized (knownTiles) {
                for (int i = 0; i < nbw; i++) {
                    for (int j = 0; j < nbh; j++) {
                        String key = getLocalKey(new Point(start.x + i, start.y + j));
                        Object o = knownTiles.get(key);
                        if (o == null)
                            missingTiles.add(new TileCoordinate(start.x + i, start.y + j,0));
                        else
                            dontRemove.put(key, o);
                    }
                }
                knownTiles.keySet().retainAll(dontRemove.keySet());
            }
            askForTiles(missingTiles);
        }

    }

    public class TileListAsker extends Thread {
        TileCoordinate[] tilesCoordinates;

        public TileListAsker(TileCoordinate[] tiles) {
            tilesCoordinates = tiles;
        }

        /**
         * Asks for the cells one after another on this thread; each answer is stored and repainted
         * before the next request.
         */
        public void run() {
            for (int i = 0; i < tilesCoordinates.length; i++) {
                Tile t = provider.askForSingleTile(DisplayerImpl.this,
                        tilesCoordinates[i]);
                // A coordinate beyond the picture has no tile and is skipped.
                if (t != null)
                    receiveTile(t);
            }
        }
    }

    /**
     * Sends the size before the position; displayer is the static instance from getInstance, which
     * is this object when it was built that way.
     */
    public void receiveManager(DisplayerManager manager) {
        this.manager = manager;
        this.manager.displayerResized(displayer, size);
        this.manager.displayerMoved(displayer, absolutePosition);
    }

    public class MyMouseAdapter extends MouseAdapter implements
            MouseMotionListener {
        /**
         * Last pointer position of the current drag; it is null when no button is held.
         */
        Point origine = null;

        public void mousePressed(MouseEvent arg0) {
            Point press = arg0.getPoint();
            origine = new Point(press.x, press.y);
        }

        /**
         * The manager learns the new position only here, once per release, not on each drag step.
         */
        public void mouseReleased(MouseEvent arg0) {
            if (manager != null)
                manager.displayerMoved(DisplayerImpl.this, absolutePosition);
            origine = null;
        }

        /**
         * Moves the view opposite to the pointer so the picture follows it: going from (100,100)
         * to (110,95) shifts the view by (-10,+5). origine then becomes the new point, so each
         * event adds only its own step.
         */
        public void mouseDragged(MouseEvent arg0) {
            if (origine == null)
                return;
            Point release = arg0.getPoint();
            Point delta = new Point(origine.x - release.x, origine.y
                    - release.y);
            Point newCorner = new Point(virtualView.x + delta.x,
                    virtualView.y + delta.y);
            origine = release;
            setCoordinate(newCorner);
        }

        public void mouseMoved(MouseEvent arg0) {
        }
    }
}
