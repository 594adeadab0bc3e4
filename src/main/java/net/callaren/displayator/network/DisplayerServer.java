package net.callaren.displayator.network;

import java.io.IOException;
import java.net.BindException;

import javax.swing.JFrame;

import net.callaren.displayator.core.Tile;
import net.callaren.displayator.core.TileProvider;
import net.callaren.displayator.core.implementation.DisplayerImpl;
import net.callaren.displayator.core.proxy.PanaceaProxy;
import net.callaren.displayator.network.handlers.DisplayerHandler;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

public class DisplayerServer {
	
	public static int port = NetworkConstants.displayerBasePort;
	WebServer server;
	static String providerAddr;
	public static TileProvider getProviderProxy() {
		if (providerProxy == null){
		providerProxy = 
		new PanaceaProxy(TileProvider.class,
				NetworkConstants.getAddress(providerAddr,
						NetworkConstants.providerPort));
		}
		return providerProxy;
	}

	public static TileProvider providerProxy;
	
	public DisplayerServer(String provAddr) throws IOException {
		
		launch();
		providerAddr = provAddr;
		getProviderProxy();
		Tile t = providerProxy.getDefaultTile();
		// without the provider's default tile there is nothing to show: stop the server and say why
		if (t == null) {
			server.shutdown();
			throw new IOException("no provider answers at " + providerAddr);
		}
		System.out.println("tile : " + t.width()+"x"+t.height());
		DisplayerImpl disp = (DisplayerImpl)DisplayerImpl.getInstance(providerProxy);
		JFrame frame = new JFrame("Displayer !!!!");
		disp.setFrame(frame);
		frame.setSize(200,200);
	}
	
	public void launch() {
		server = null;

		// on essaie les ports l'un après l'autre jusqu'à en trouver un libre
		while (server == null) {
			try {

				// on crée un WebServer et on le démarre sur le port courant
				server = new WebServer(port);

				// on récupère le server XmlRpcServer, et on lui dit les
				// classes qui vont le handler
				XmlRpcServer xmlRpcServer = server.getXmlRpcServer();

				// on instancie une nouvelle instance d'un
				// PropertyHandlerMapping, qui va mapper les objects pour le
				// XmlRpcServer
				PropertyHandlerMapping phm = new PropertyHandlerMapping();

				// on situe donc notre server : il va gérer une classe en
				// particulier, que l'on connait grace a notre constante
				// displayerHandlerName
				phm.addHandler(NetworkConstants.displayerHandlerName,
						DisplayerHandler.class);

				// on donne au XmlRpcServer ce mapping
				xmlRpcServer.setHandlerMapping(phm);

				// les detail de l'impl de ce mapping
				XmlRpcServerConfigImpl serverConfig = (XmlRpcServerConfigImpl) xmlRpcServer
						.getConfig();


				// on allume tout ca.
				serverConfig.setEnabledForExtensions(false);
				serverConfig.setContentLengthOptional(false);
				server.start();
				System.out.println("Displayer Server started");
			} catch (BindException ex) {
				server.shutdown();
				server = null;
				port++;
				System.err.println("Handled Exception : " + ex.getMessage());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
	

	/**
	 * main
	 * 
	 * @param args
	 * @throws XmlRpcException
	 * @throws IOException
	 */
	public static void main(String[] args) throws XmlRpcException, IOException {

		String provAd = "127.0.0.1";
		if (args.length > 0) {
			System.out.println("args 0 = " + args[0]);
			 provAd = args[0];
		}

	
		new DisplayerServer(provAd);

	}
}
