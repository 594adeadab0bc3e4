/*
 * Shows a miniature of the picture with one translucent rectangle per displayer, and lets the user
 * drag a rectangle to move that displayer across the full picture. setProvider asks the provider
 * for displayers; receiveDisplayers adds a view for each new one and hands this panel to it;
 * displayerResized and displayerMoved then store the reported size and position and rescale the
 * rectangle. A press picks the rectangle under the cursor, dragging moves it, and release turns
 * its panel position back into picture units through sizeRatio and sends it with setCoordinate.
 * sizeRatio stays 0 until setPictureInfo runs, so shapes computed before then are empty.
 */
package net.callaren.displayator.core.implementation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.callaren.displayator.core.Displayer;
import net.callaren.displayator.core.DisplayerManager;
import net.callaren.displayator.core.TileProvider;
import net.callaren.displayator.network.ManagerServer;

public class ViewsManagerPanel extends JPanel implements DisplayerManager
{
	/**
	 * Panel pixels per picture unit, set by calculateSizeRatio; calculateShape multiplies by it
	 * and getAbsolutePosition divides by it.
	 */
	float sizeRatio;
	/**
	 * Keyed by the Displayer object itself, so receiveDisplayers relies on its equals and hashCode
	 * to skip displayers already shown.
	 */
	Map displayerToWrapper;
	Map addrToDisplayer;
	Dimension pictureDimension;
	ImageIcon miniature;
	miniView selection;
	/**
	 * Offset from the rectangle's top-left corner to the press point, kept so the rectangle does
	 * not jump under the cursor while dragged.
	 */
	Point delta;
	MyMouseAdapter mouseAdapter = new MyMouseAdapter();
	TileProvider provider;
	static ViewsManagerPanel manager;
	
	/**
	 * Lazily created on first call; every later call returns the same panel.
	 */
	public static ViewsManagerPanel getInstance()
	{
		if(manager == null)
		{
			manager = new ViewsManagerPanel();
		}
		return manager;
	}
	
	private ViewsManagerPanel()
	{
		addrToDisplayer = new HashMap();
		displayerToWrapper = new HashMap();
		this.addMouseListener(mouseAdapter);
		this.addMouseMotionListener(mouseAdapter);
	}
	
	public void setProvider(TileProvider prov)
	{
		this.provider = prov;
		// The provider answers through receiveDisplayers on this panel.
		provider.askForDisplayers(this);
	}

	public void setPictureInfo(Dimension pictureDimension, byte[] miniatureData)
	{
		this.pictureDimension = pictureDimension;
		this.miniature = new ImageIcon(miniatureData);
		
		// The ratio must be recomputed before resizing, since it depends on the new miniature and
		// picture sizes; existing rectangles keep their old scale until their displayer reports a
		// change.
		calculateSizeRatio();	
		setSize(miniature.getIconWidth(), miniature.getIconHeight());
		// The frame gets a 20-pixel margin in each direction around the miniature.
		ManagerServer.frame.setSize(miniature.getIconWidth()+20, miniature.getIconHeight()+20);
		repaint();
	}
	
	public void addView(Displayer displayer)
	{
		System.out.println("adding view");
		// The wrapper starts at offset (0,0) and size 0x0, so its rectangle is empty until the
		// displayer reports a resize or move.
		DisplayerWrapper wrapper = new DisplayerWrapper();
		wrapper.dim = new Dimension(0,0);
		wrapper.off = new Point(0,0);
		wrapper.disp = displayer;
		
		miniView view = this.new miniView(wrapper);
		wrapper.mini = view;
		displayerToWrapper.put(displayer, wrapper);
		repaint();
	}
	
	public void addDisplayer(String displayerAddr, Displayer disp)
	{
		addrToDisplayer.put(displayerAddr, disp);
	}

	private void calculateSizeRatio()
	{
		// Example: a 200x150 miniature of a 2000x1000 picture gives 0.1 and 0.15, and the larger,
		// 0.15, is kept.
		float widthRatio = (float)miniature.getIconWidth()/(float)pictureDimension.width;
		float heightRatio = (float)miniature.getIconHeight()/(float)pictureDimension.height;
	
		this.sizeRatio = Math.max(widthRatio, heightRatio);
	}
	
	public float getSizeFactor()
	{
		return sizeRatio;
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// a copy of Swing's Graphics, so that the dispose below leaves Swing's own one alone
		g = g.create();
		if(miniature!=null)
			miniature.paintIcon(this, g, 0, 0);
		
		// Rectangles are drawn after the miniature so they shade it; their order among themselves
		// follows the HashMap.
		Iterator iter = displayerToWrapper.values().iterator();
		while(iter.hasNext())
		{	
			DisplayerWrapper wrapper = (DisplayerWrapper) iter.next();
		
			wrapper.mini.paintMe(g);
		}
		g.dispose();
	}
	
	/**
	 * Returns the first rectangle containing the point in HashMap order, so among overlapping
	 * rectangles the pick is not defined; null when none contains it.
	 */
	public miniView getSelected(Point click)
	{
		Iterator iter = displayerToWrapper.values().iterator();
		while(iter.hasNext())
		{
			DisplayerWrapper wrapper = (DisplayerWrapper) iter.next();
			if(wrapper.mini.shape.contains(click)) 
				return wrapper.mini;
		}
		return null;
	}


	public class miniView
	{
		DisplayerWrapper disp;
		Rectangle shape;
		
		public miniView(DisplayerWrapper disp)
		{
			this.disp = disp;
			calculateShape();
		}
		
		public DisplayerWrapper getDisplayer()
		{
			return disp;
		}
		
		public void move(int x, int y)
		{
			shape.setLocation(new Point(x,y));
		}
		
		public void calculateShape()
		{
			Point topLeft = disp.off;
			Dimension dim = disp.dim;
	
			// Scales picture units to panel pixels, truncating; with sizeRatio 0.15, offset
			// (1000,400) becomes (150,60).
			Point local = new Point((int)(topLeft.x*sizeRatio),(int)((double)topLeft.y*sizeRatio));
			Dimension localDim = new Dimension((int)(dim.width*sizeRatio),(int)(dim.height*sizeRatio));
			shape = new Rectangle(local,localDim);
		}
		
		public Point getAbsolutePosition()
		{
			float x = shape.x;
			float y = shape.y;	
			// Inverse of calculateShape; both steps truncate, so a position scaled down and back
			// can land slightly off the original.
			Point absolute = new Point((int)(x/sizeRatio), (int)(y/sizeRatio));
			return absolute;
		}
		
		public void moveView()
		{
			Point p = getAbsolutePosition();
			// Replaces the panel-unit offset left by mouseDragged with picture units before
			// sending it to the displayer.
			disp.off = p;
			disp.disp.setCoordinate(p);
		}
		
		public void paintMe(Graphics g)
		{
			Graphics2D g2d = (Graphics2D)g;
	
			// Light grey at half opacity, so the miniature stays visible under each rectangle.
			Color color = new Color(192, 192, 192,128);
	
			g2d.setPaint(color);
			g2d.draw(shape);
			g2d.fill(shape);
		}
		
		public void displayerUpdated()
		{
			calculateShape();
			ViewsManagerPanel.this.revalidate();
			ViewsManagerPanel.this.repaint();
		}
	}
	
	public class MyMouseAdapter extends MouseAdapter implements MouseMotionListener
	{
		public void mousePressed(MouseEvent event)
		{
			Point press = event.getPoint();
			miniView sel = getSelected(press); 
			selection = sel;
			if(selection==null) return;
			// Example: pressing at (50,40) on a rectangle at (30,30) gives delta (20,10).
			delta = new Point(press.x-sel.shape.x,press.y-sel.shape.y);
		}
		
		public void mouseReleased(MouseEvent event)
		{
			if(selection == null) return;
			Point release = event.getPoint();
			Point newLocation = new Point(release.x-delta.x,release.y-delta.y);
			selection.shape.setLocation(newLocation);
			// moveView makes a remote call; any failure is printed and the selection is still
			// cleared below.
			try{
			selection.moveView();
			} catch(Exception ex)
			{
				ex.printStackTrace();
			}
			selection = null;
		}
		
		public void mouseDragged(MouseEvent event)
		{
			if(selection == null) return;
			Point release = event.getPoint();
			Point newLocation = new Point(release.x-delta.x,release.y-delta.y);
			// During a drag off holds panel pixels; moveView on release converts it to picture
			// units.
			selection.disp.off = newLocation;
			selection.shape.setLocation(newLocation);
			repaint();
		}
		
		public void mouseMoved(MouseEvent event)
		{
			if(selection == null) return;
			Point current = event.getPoint();
			Point newLocation = new Point(current.x-delta.x,current.y-delta.y);
			selection.disp.off = newLocation;
			selection.shape.setLocation(newLocation);
			repaint();
		}
	}

	public void displayerResized(Displayer displayer, Dimension newSize)
	{
		// The displayer must already have been added by addView; otherwise the lookup yields null
		// and the next line throws.
		DisplayerWrapper w = (DisplayerWrapper) displayerToWrapper.get(displayer);
		w.dim.setSize(newSize);
		w.mini.displayerUpdated();
		repaint();
	}
	
	public void displayerMoved(Displayer displayer, Point newPosition)
	{
		DisplayerWrapper w = (DisplayerWrapper) displayerToWrapper.get(displayer);
		// Updates the wrapper's existing Point in place, then rescales the rectangle from it.
		w.off.setLocation(newPosition);
		w.mini.displayerUpdated();
		repaint();
	}
	
	public void lockAllDisplayer(boolean lock)
	{
		System.err.println("not implemented yet");
	}


	private class DisplayerWrapper
	{
		Displayer disp;
		Dimension dim;
		Point off;
		miniView mini;
	}

	public void receiveDisplayers(Displayer[] displayers)
	{
		for(int i=0;i<displayers.length;i++)
		{
			Displayer disp = displayers[i];
			if(displayerToWrapper.get(disp)==null)
			{
				addView(disp);
				// Only newly added displayers are given this panel as their manager.
				disp.receiveManager(this);
			}
		}
		repaint();
	}
	
	public Displayer getDisplayer(String address)
	{
		// Null for an address never registered by addDisplayer.
		return (Displayer) addrToDisplayer.get(address);
	}
	
}
