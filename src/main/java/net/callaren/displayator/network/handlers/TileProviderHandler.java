/*
 * Turns remote tile requests into calls on the TileProviderImpl instance. Displayer URLs become
 * Displayer proxies, coordinate strings become TileCoordinate values, and results go back as byte
 * arrays or plain object arrays. Each public method first stores the provider instance in the
 * shared provider field. The tile request methods then resolve the displayer through
 * getRegisteredDisplayer, which locks on that field, so the assignment must come first. Displayers
 * are cached in the provider under their URL string, so repeated requests from one displayer reuse
 * its proxy.
 */
package net.callaren.displayator.network.handlers;

import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;

import net.callaren.displayator.core.Displayer;
import net.callaren.displayator.core.DisplayerManager;
import net.callaren.displayator.core.TileCoordinate;
import net.callaren.displayator.core.TileProvider;
import net.callaren.displayator.core.implementation.ServerSideTile;
import net.callaren.displayator.core.implementation.TileProviderImpl;
import net.callaren.displayator.core.proxy.PanaceaProxy;

public class TileProviderHandler
{
	TileProvider provider;

	public byte[] getDefaultTile()
	{
		provider = TileProviderImpl.getInstance();
		return ((TileProviderImpl)provider).getDefaultTileData();
	}
	
	/**
	 * Returns the displayer registered under displayerID, registering a proxy to it first when
	 * there is none. The look-up and the registration are one step under the provider's lock, so
	 * that requests arriving together register a displayer once.
	 */
	private Displayer getRegisteredDisplayer(String displayerID) throws MalformedURLException
	{
		synchronized (provider) {
			Displayer disp = ((TileProviderImpl)provider).getDisplayer(displayerID);
			//seems like we don't have a displayer cached for that ID, so lets create one
			if (disp == null) {
				try {
					System.out.println("trying to connect to "+displayerID);
					disp = new PanaceaProxy(Displayer.class, new URL(displayerID));
					((TileProviderImpl)provider).addDisplayer(displayerID, disp);
				} catch (Exception ex) {
					ex.printStackTrace();
					throw ex;
				}
			}
			return disp;
		}
	}
	
	public int askForTiles(String displayerID, Object[] coordinates) throws MalformedURLException
	{
		provider = TileProviderImpl.getInstance();
		Displayer disp = getRegisteredDisplayer(displayerID);
		TileCoordinate[] coords = new TileCoordinate[coordinates.length];
		// The coordinate array is converted one to one before the provider sees it, and each
		// element is cast to String. A non-String entry therefore throws ClassCastException before
		// any tile is requested.
		for (int i=0;i<coordinates.length;i++) {
			String coordinateText = (String) coordinates[i];
			TileCoordinate coord = new TileCoordinate(coordinateText);
			coords[i] = coord;
		}
		provider.askForTiles(disp, coords);
		return 0;
	}

	public byte[] askForSingleTile(String displayerID, String coordinate) throws MalformedURLException
	{
		provider = TileProviderImpl.getInstance();
		Displayer disp = getRegisteredDisplayer(displayerID);
		TileCoordinate coord = new TileCoordinate(coordinate);
		// The provider's tile is cast to ServerSideTile so that its raw imageData can be sent back
		// to the caller as bytes.
		ServerSideTile tile = (ServerSideTile) provider.askForSingleTile(disp, coord);
		return tile.imageData;
	}
	
	public int setPictureFile(String path, String picture)
	{
		provider = TileProviderImpl.getInstance();
		provider.setFile(path, picture);
		return 0;
	}
	
	public int setDefaultTileFile(String file)
	{
		provider = TileProviderImpl.getInstance();
		provider.setDefaultTileFile(file);
		return 0;
	}
	
	public Object[] getPictureSize()
	{
		provider = TileProviderImpl.getInstance();
		Dimension size = provider.getPictureSize();
		// Width comes first in the returned array, so an 800 by 600 picture returns {800, 600}.
		return new Object[] {new Integer(size.width), new Integer(size.height)};
	}
	
	public int askForDisplayers(String managerAddress) throws MalformedURLException
	{
		provider = TileProviderImpl.getInstance();
		// Unlike displayers, the manager proxy is created fresh for every call and not cached. A
		// bad address is printed and rethrown to the caller.
		try {
			PanaceaProxy manager = new PanaceaProxy(DisplayerManager.class, new URL(managerAddress));
			provider.askForDisplayers(manager);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return 0;
	}
}
