/*
 * Exposes displayer operations as remotely callable methods that take plain ints, strings and byte
 * arrays. Each method wraps its arguments into a Tile, Point, Dimension or manager proxy and
 * forwards them to the displayer returned by DisplayerImpl.getInstance for the server's provider
 * proxy. Every method looks that displayer up again before using it, and returns 0 as its result.
 */
package net.callaren.displayator.network.handlers;

import java.awt.Dimension;
import java.awt.Point;
import java.net.URL;

import javax.swing.ImageIcon;

import net.callaren.displayator.core.Displayer;
import net.callaren.displayator.core.DisplayerManager;
import net.callaren.displayator.core.Tile;
import net.callaren.displayator.core.TileProvider;
import net.callaren.displayator.core.implementation.DisplayerImpl;
import net.callaren.displayator.core.implementation.SimpleTile;
import net.callaren.displayator.core.proxy.PanaceaProxy;
import net.callaren.displayator.network.DisplayerServer;

public class DisplayerHandler
{
	/**
	 * Reassigned at the start of every handler method rather than kept from a constructor, so each
	 * call uses whatever getInstance returns at that moment.
	 */
	Displayer displayer;
	TileProvider providerProxy;
	
	public int receiveTile(int x, int y, int z, byte[] icon)
	{
		displayer = DisplayerImpl.getInstance(DisplayerServer.getProviderProxy());
		// The byte array is handed to ImageIcon as encoded image data, and the tile is placed at
		// grid position x, y.
		Tile tile = new SimpleTile(new ImageIcon(icon), x, y);
		displayer.receiveTile(tile);
		return 0;
	}

	public int setDefaultTile(int x, int y, byte[] icon)
	{
		displayer = DisplayerImpl.getInstance(DisplayerServer.getProviderProxy());
		displayer.setDefaultTile(new SimpleTile(new ImageIcon(icon), x, y));
		return 0;
	}

	public int setCoordinate(int x, int y)
	{
		displayer = DisplayerImpl.getInstance(DisplayerServer.getProviderProxy());
		Point point = new Point(x, y);
		displayer.setCoordinate(point);
		return 0;
	}
	
	public int refresh()
	{
		displayer = DisplayerImpl.getInstance(DisplayerServer.getProviderProxy());
		displayer.refresh();
		return 0;
	}
	
	public int setImageSize(int width, int height)
	{
		displayer = DisplayerImpl.getInstance(DisplayerServer.getProviderProxy());
		displayer.setImageSize(new Dimension(width, height));
		return 0;
	}
	
	public int receiveManager(String managerAddress)
	{
		displayer = DisplayerImpl.getInstance(DisplayerServer.getProviderProxy());
		System.out.println("received a manager address : "+managerAddress);
		// A malformed address or a failing proxy construction is caught and printed here. The
		// caller still gets 0, and displayer.receiveManager is never reached, so the displayer
		// keeps its previous manager.
		try
		{
			PanaceaProxy proxy = new PanaceaProxy(DisplayerManager.class, new URL(managerAddress));
			displayer.receiveManager(proxy);
		}
		catch(Exception ex)
		{
			System.out.println("failed to connect to the manager");
			ex.printStackTrace();
		}
		
		return 0;
	}
}
