/*
 * Receives remote calls meant for the displayer manager and turns address strings and plain
 * numbers into Displayer references, Dimension and Point values for the ViewsManagerPanel
 * instance. A displayer is named by its URL string: known ones are looked up in the panel, and
 * unknown ones are reached through a new PanaceaProxy. Only receiveDisplayers registers new
 * proxies with the panel, so later lookups find them. Every method returns 0, and a bad URL makes
 * the address methods throw.
 */
package net.callaren.displayator.network.handlers;

import java.awt.Dimension;
import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;

import net.callaren.displayator.core.Displayer;
import net.callaren.displayator.core.DisplayerManager;
import net.callaren.displayator.core.implementation.ViewsManagerPanel;
import net.callaren.displayator.core.proxy.PanaceaProxy;

public class ManagerHandler
{
	DisplayerManager manager;

	public int setPictureInfo(int width, int height, byte[] imageData)
	{
		manager = ViewsManagerPanel.getInstance();
		manager.setPictureInfo(new Dimension(width, height), imageData);
		return 0;
	}
	
	public int displayerResized(String displayerId, int newWidth, int newHeight) throws MalformedURLException
	{
		manager = ViewsManagerPanel.getInstance();	
		Displayer d = ((ViewsManagerPanel) manager).getDisplayer(displayerId);
		// An unknown displayer gets a proxy for this call only; it is not added to the panel, so
		// every later resize from that address builds another one.
		if (d == null) {
			try {
				System.out.println("==== could not find the displayer, creating the proxy");
				d = new PanaceaProxy(Displayer.class, new URL(displayerId));
			}
			catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
		}		
		manager.displayerResized(d, new Dimension(newWidth, newHeight));
		
		return 0;
	}
	
	public int displayerMoved(String displayerId, int newX, int newY) throws MalformedURLException
	{
		manager = ViewsManagerPanel.getInstance();
		Displayer d = ((ViewsManagerPanel) manager).getDisplayer(displayerId);
		// As in displayerResized, a proxy made here is used once and not registered.
		if (d == null) {
			try {
				System.out.println("==== could not find the displayer, creating the proxy");
				d = new PanaceaProxy(Displayer.class, new URL(displayerId));
			}
			catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
		manager.displayerMoved(d, new Point(newX, newY));

		return 0;
	}
	
	public int receiveDisplayers(Object[] displayers) throws MalformedURLException
	{
		ViewsManagerPanel managerImpl = ViewsManagerPanel.getInstance();
		Displayer[] disps = new Displayer[displayers.length];
		System.out.println("received "+displayers.length+" displayer addresses");
		// The result array keeps the input order: addresses {a, b} give disps {displayer for a,
		// displayer for b}. Each element is cast to String, so a non-String entry throws
		// ClassCastException.
		for (int i = 0; i < displayers.length; i++) 
		{
			String adress = (String)displayers[i];
			System.out.println("address = "+adress);
			//let's first check if we know about that displayer
			Displayer d = managerImpl.getDisplayer(adress);
			//if not, create a proxy to that new displayer
			if (d == null) {
				try {
					System.out.println("trying to connect to "+adress);
					disps[i] = new PanaceaProxy(Displayer.class, new URL(adress));
					managerImpl.addDisplayer(adress, disps[i]); 
				} catch (Exception ex) {
					ex.printStackTrace();
					// Rethrowing leaves before managerImpl.receiveDisplayers, so the panel
					// receives no list at all, yet proxies already registered for earlier
					// addresses stay in it.
					throw ex;
				}
			}
			else
				disps[i] = d;
		}
		managerImpl.receiveDisplayers(disps);
		return 0;
	}
}
