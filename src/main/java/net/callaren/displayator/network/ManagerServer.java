package net.callaren.displayator.network;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.BindException;

import javax.swing.JFrame;
import javax.swing.JPanel;

import net.callaren.displayator.core.TileProvider;
import net.callaren.displayator.core.implementation.ViewsManagerPanel;
import net.callaren.displayator.core.proxy.PanaceaProxy;
import net.callaren.displayator.network.handlers.ManagerHandler;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

public class ManagerServer {

	WebServer server;
	public static JFrame frame;

	public ManagerServer(String providerAddr) throws XmlRpcException, IOException {
		launch();
		ViewsManagerPanel panel = ViewsManagerPanel.getInstance();

		// this creates a frame which packs the views manager panel
		frame = new JFrame("views manager");
		JPanel p = new JPanel(new BorderLayout());
		p.add(panel, BorderLayout.CENTER);
		frame.setContentPane(p);
		
		frame.pack();
		frame.setVisible(true);
		frame.setSize(300,300);
	

		PanaceaProxy providerProxy = new PanaceaProxy(TileProvider.class,
				NetworkConstants.getAddress(providerAddr,
						NetworkConstants.providerPort));

		 panel.setProvider(providerProxy);

	}

	public void launch() throws XmlRpcException, IOException {
		server = null;

			try {

				// on crée un WebServer et on le démarre sur le port 9090
				server = new WebServer(NetworkConstants.managerPort);

				// on récupère le server XmlRpcServer, et on lui dit les
				// classes qui vont le handler
				XmlRpcServer xmlRpcServer = server.getXmlRpcServer();

				// on instancie une nouvelle instance d'un
				// PropertyHandlerMapping, qui va mapper les objects pour le
				// XmlRpcServer
				PropertyHandlerMapping phm = new PropertyHandlerMapping();

				// on situe donc notre server : il va gérer une classe en
				// particulier, que l'on connait grace a notre constante
				// managerHandlerName
				phm.addHandler(NetworkConstants.managerHandlerName,
						ManagerHandler.class);

				// on donne au XmlRpcServer ce mapping
				xmlRpcServer.setHandlerMapping(phm);

				// les detail de l'impl de ce mapping
				XmlRpcServerConfigImpl serverConfig = (XmlRpcServerConfigImpl) xmlRpcServer
						.getConfig();

				// on allume tout ca.
				serverConfig.setEnabledForExtensions(false);
				serverConfig.setContentLengthOptional(false);
				server.start();
				String[] methods = phm.getListMethods();
			for (int i=0; i<methods.length;i++){
				String methodName = methods[i];
				System.out.println("method propsed by the Conductor : "+methodName);
			}
				System.out.println("manager Server started");

			} catch (BindException ex) {
				server.shutdown();
				System.out.println("manager server stopped");
				server = null;
				System.err.println("Handled Exception : " + ex.getMessage());
				throw ex;
			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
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

	
		new ManagerServer(provAd);

	}
}
