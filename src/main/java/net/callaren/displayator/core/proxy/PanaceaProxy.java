/*
 * Stands in for a remote tile provider, displayer or displayer manager by turning each interface
 * call into an XML-RPC request. Each role has its own client, built by connect for the interface
 * asked for, so connect must be called for a role before that role's methods are used, or its
 * client is null. Arguments travel as a list of strings, Integers, Booleans and byte arrays, and
 * the remote method name is a handler prefix from NetworkConstants plus the Java method name.
 * Where the remote side must call back, the list carries this process's own server address for the
 * displayer or manager port. Failed requests are printed and swallowed: void methods return
 * normally and value-returning ones return null.
 */
package net.callaren.displayator.core.proxy;

import java.awt.Dimension;
import java.awt.Point;
import java.net.URL;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;

import net.callaren.displayator.core.Displayer;
import net.callaren.displayator.core.DisplayerManager;
import net.callaren.displayator.core.Tile;
import net.callaren.displayator.core.TileCoordinate;
import net.callaren.displayator.core.TileProvider;
import net.callaren.displayator.core.implementation.ServerSideTile;
import net.callaren.displayator.core.implementation.SimpleTile;
import net.callaren.displayator.network.DisplayerServer;
import net.callaren.displayator.network.NetworkConstants;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.AsyncCallback;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class PanaceaProxy implements TileProvider, Displayer, DisplayerManager
{
	/**
	 * Address given to the last connect call; getAddress and removeDisplayer send it.
	 */
	URL inetAddr;
	XmlRpcClient provider;
	XmlRpcClient displayer;
	XmlRpcClient manager;
	
	AsyncCallback callback;

	public PanaceaProxy(){init();}
	
	public PanaceaProxy(Class remoteServer, URL address)
	{
		connect(remoteServer,address);
		init();
	}
	
	private void init()
	{
		// Both constructors call init, so callback is set before executeAsync can use it.
		callback = new CallBack();
	}
	
	/**
	 * Sets up only the client whose interface equals remoteServer; the other two keep their
	 * previous value. The address is stored even when remoteServer matches none of the three.
	 */
	public void connect(Class remoteServer, URL address)
	{
		System.out.println("trying to setup a client for "+remoteServer.getName());
		
		if(remoteServer == TileProvider.class)
		{
			provider = initClient(address);
		}
		
		if(remoteServer == Displayer.class)
		{
			displayer = initClient(address);
		}
		
		if(remoteServer == DisplayerManager.class)
		{
			manager = initClient(address);
		}
		
		inetAddr = address;
		System.out.println("provider : " + provider);
		System.out.println("displayer : " + displayer);
		System.out.println("manager :" + manager);
	}
	
	private XmlRpcClient initClient(URL serverAddress)
	{
		// The configuration holds only the server URL; each call to connect gets a fresh client.
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		System.out.println("initClient : " + serverAddress);
		config.setServerURL(serverAddress);
		XmlRpcClient client = new XmlRpcClient();
		client.setConfig(config);
		return client;
	}
	
	public String getAddress()
	{
		return this.inetAddr.toString();
	}
	
	public void askForTiles(Displayer displayer, TileCoordinate[] coordinates)
	{
		List args = new LinkedList();
		// The provider is given this process's displayer-server address so it can push the tiles
		// back through receiveTile instead of returning them here.
		String addr = NetworkConstants.getLocalAdress(DisplayerServer.port);
		args.add(addr);
		String[] coords = new String[coordinates.length];
		for(int i=0; i<coordinates.length; i++)
		{
			TileCoordinate coord = coordinates[i];		
			// Each coordinate is sent as its toString text, which the remote handler must parse.
			coords[i] = coord.toString();
		}
		args.add(coords);
		String method = NetworkConstants.providerHandlerName+".askForTiles";
		execute(provider,method,args);
	}
	
	public Tile askForSingleTile(Displayer displayer, TileCoordinate coordinate)
	{
		List args = new LinkedList();
		String addr = NetworkConstants.getLocalAdress(DisplayerServer.port);
		args.add(addr);
		String coords = coordinate.toString();	
		args.add(coords);

		String method = NetworkConstants.providerHandlerName+".askForSingleTile";
		try
		{
			// Unlike most methods, this one waits for a result: the reply is image bytes turned
			// into a tile at the requested coordinate.
			byte[] imageData = (byte[]) provider.execute(method,args);
			return new SimpleTile(new ImageIcon(imageData),coordinate.x,coordinate.y);
		} catch (XmlRpcException ex)
		{
			ex.printStackTrace();
			return null;
		}
	
	}
	

	public Tile getDefaultTile()
	{
		String method = NetworkConstants.providerHandlerName+".getDefaultTile";
		try
		{
			byte[] imageData = (byte[]) provider.execute(method,new LinkedList());
			// The default tile is placed at (0,0).
			return new SimpleTile(new ImageIcon(imageData),0,0);
		} catch (XmlRpcException ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	public byte[] getMiniatureData()
	{
		try
		{
			String method = NetworkConstants.providerHandlerName+".getMiniatureData";
			// Returns null when the request fails.
			return (byte[]) provider.execute(method, new LinkedList());
		} catch (XmlRpcException ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	public ImageIcon getMiniature()
	{
		// null, as getMiniatureData, when the provider did not answer
		byte[] data = getMiniatureData();
		return data == null ? null : new ImageIcon(data);
	}
	
	public Dimension getPictureSize()
	{
		try
		{
			Object o = provider.execute(NetworkConstants.providerHandlerName+".getPictureSize", new LinkedList());
			// The reply is expected as a two-element array, width then height, both Integers; a
			// different shape throws a ClassCastException, which is not caught here.
			Object[] array = (Object[]) o;
			int w = ((Integer)array[0]).intValue();
			int h = ((Integer)array[1]).intValue();
			return new Dimension(w,h);
		} catch (XmlRpcException ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	public void removeDisplayer(Displayer displayer)
	{
		// The handler name is written out here rather than taken from NetworkConstants, and the
		// address sent is the one this proxy connected to, not the local one.
		String method = "TileProviderHandler.removeDisplayer";
		List args = new LinkedList();
		args.add(inetAddr.toString());
		execute(provider,method,args);
	}
	
	public void setDefaultTile(SimpleTile t)
	{
		String method = "TileProviderHandler.setDefaultTile";
		List args = new LinkedList();				
		System.out.println("setDefaultTile is not really implemented");
		execute(provider,method,args);
	}
	
	public void setFile(String path, String file)
	{
		String method = NetworkConstants.providerHandlerName+".setFile";
		List args = new LinkedList();
		args.add(path);
		args.add(file);
		execute(provider,method, args);
	}
	
	public void setDefaultTileFile(String file)
	{
		;
	}
	
	public void askForDisplayers(DisplayerManager manager)
	{
		// The manager-port address lets the provider send its displayer list back to this
		// process's manager server.
		String local = NetworkConstants.getLocalAdress(NetworkConstants.managerPort);
		String method = NetworkConstants.providerHandlerName+".askForDisplayers";
		List args = new LinkedList();
		args.add(local);
		execute(provider,method,args);
	}
	
	public void receiveTile(Tile t)
	{
		String method = NetworkConstants.displayerHandlerName+".receiveTile";
		// t must be a ServerSideTile. Its own list is the argument list.
		List args = ((ServerSideTile)t).getTile();
		execute(displayer,method,args);
	}
	
	public void refresh()
	{
		execute(displayer,NetworkConstants.displayerHandlerName+".refresh", null);
	}
	
	public void setCoordinate(Point p)
	{
		String method = NetworkConstants.displayerHandlerName+".setCoordinate";
		List args = new LinkedList();
		// Coordinates go as boxed Integers, as XML-RPC has no Point type.
		args.add(new Integer(p.x));
		args.add(new Integer(p.y));
		execute(displayer, method, args);
	}
	
	public void setDefaultTile(Tile defaultTile)
	{
		Integer x = new Integer(defaultTile.x());
		Integer y = new Integer(defaultTile.y());
		// the tile's picture goes as JPEG bytes, as tiles do
		ServerSideTile encoded = new ServerSideTile(defaultTile.x(), defaultTile.y(), 0, (byte[]) null);
		encoded.setPic(defaultTile.getPic());
		// The third constructor argument and the null data are placeholders; setPic fills the
		// picture and getData returns its encoded bytes.
		byte[] data = encoded.getData();
		String method = NetworkConstants.displayerHandlerName+".setDefaultTile";
		List args = new LinkedList();
		args.add(x);
		args.add(y);
		args.add(data);
		execute(displayer, method, args);
	}
	
	public void setImageSize(Dimension imageSize)
	{
		Integer x = new Integer(imageSize.width);
		Integer y = new Integer(imageSize.height);
		String method = NetworkConstants.displayerHandlerName+".setImageSize";
		List args = new LinkedList();
		args.add(x);
		args.add(y);
		execute(displayer, method, args);
	}
	
	public void receiveManager(DisplayerManager manager)
	{
		List args = new LinkedList();
		// The manager argument is not sent; the remote displayer instead gets this process's
		// manager-server address to call back.
		args.add(NetworkConstants.getLocalAdress(NetworkConstants.managerPort));
		String method = NetworkConstants.displayerHandlerName+".receiveManager";
		execute(displayer, method, args);
	}
	
	public void setPictureInfo(Dimension pictureDimension, byte[] miniature)
	{
		Integer x = new Integer(pictureDimension.width);
		Integer y = new Integer(pictureDimension.height);
		String method = NetworkConstants.managerHandlerName+".setPictureInfo";
		List args = new LinkedList();
		args.add(x);
		args.add(y);
		// The miniature bytes go as they are, after the picture width and height.
		args.add(miniature);
		execute(manager, method, args);	
	}

	public void displayerResized(Displayer displayer, Dimension newSize)
	{
		String method = NetworkConstants.managerHandlerName+".displayerResized";
		List args = new LinkedList();
		// The displayer is named by this process's displayer-server address, not by the displayer
		// argument; displayerMoved and lockAllDisplayer do the same.
		args.add(NetworkConstants.getLocalAdress(DisplayerServer.port));
		args.add(new Integer(newSize.width));
		args.add(new Integer(newSize.height));
		execute(manager, method, args);		
	}
	public void receiveDisplayers(Displayer[] displayers)
	{
		List args = new LinkedList();
		String[] displayerAddresses = new String[displayers.length];
		for(int i=0; i<displayers.length; i++)
		{
			// Every element must be a PanaceaProxy, or the cast throws; each is sent as the
			// address it connected to.
			PanaceaProxy displayer = (PanaceaProxy) displayers[i];
			String address = displayer.getAddress();
			displayerAddresses[i] = address;
			System.out.println("adress of the displayer : " + address);
		}
		args.add(displayerAddresses);
		String method = NetworkConstants.managerHandlerName+".receiveDisplayers";
		execute(manager, method, args);
	}
	
	public void displayerMoved(Displayer displayer, Point newPosition)
	{
		String method = NetworkConstants.managerHandlerName+".displayerMoved";
		List args = new LinkedList();
		args.add(NetworkConstants.getLocalAdress(DisplayerServer.port));
		args.add(new Integer(newPosition.x));
		args.add(new Integer(newPosition.y));
		execute(manager, method, args);			
	}
	
	public void lockAllDisplayer(boolean lock)
	{
		String method = NetworkConstants.managerHandlerName+".lockAllDisplayer";
		List args = new LinkedList();
		args.add(NetworkConstants.getLocalAdress(DisplayerServer.port));
		args.add(new Boolean(lock));
		execute(manager, method, args);		
	}
	
	public void execute(XmlRpcClient client, String method,List args)
	{
		// Synchronous: the remote result is discarded, and an XmlRpcException is printed with the
		// time and method name instead of being thrown, so callers cannot tell the call failed.
		Date d;
		try
		{
			client.execute(method,args);
		} catch (XmlRpcException ex)
		{
			d = new Date(System.currentTimeMillis());
			System.err.println(d.getHours()+":"+d.getMinutes()+":"+d.getSeconds()+"  == Sync error ["+method+"]: " +ex.getMessage());
		}
	}
	
	/**
	 * Returns at once; the outcome reaches CallBack, which prints errors and ignores results.
	 */
	public void executeAsync(XmlRpcClient client, String method, List args)
	{
		try
		{
			if (callback == null)
			{
				System.out.println("callback is null");
			}
			client.executeAsync(method,args,callback);
		} catch (XmlRpcException ex)
		{
			System.err.println("Async error : " +ex.getMessage());
		}
	}
	
	/**
	 * Errors are only printed and results only announced; nothing is passed back to the caller of
	 * executeAsync.
	 */
	private class CallBack implements AsyncCallback
	{	
		public void handleError(XmlRpcRequest request, Throwable error)
		{
			error.printStackTrace();
		}
		
		public void handleResult(XmlRpcRequest request, Object result)
		{
			System.out.println("handle result");
		}
	}
	
}
