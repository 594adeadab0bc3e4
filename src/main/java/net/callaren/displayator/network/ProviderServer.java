package net.callaren.displayator.network;

import net.callaren.displayator.Launcher;
import net.callaren.displayator.core.implementation.TileProviderImpl;
import net.callaren.displayator.network.handlers.TileProviderHandler;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

public class ProviderServer {

	WebServer webServer = new WebServer(NetworkConstants.providerPort);

	/**
	 * constructor
	 * starts the provider server, with data that was initialised in main
	 * @throws Exception
	 */
	public ProviderServer() throws Exception {
	
		// on récupère le server XmlRpcServer, et on lui dit les
		// classes qui vont le handler
		XmlRpcServer xmlRpcServer = webServer.getXmlRpcServer();

		// on instancie une nouvelle instance d'un
		// PropertyHandlerMapping, qui va mapper les objects pour le
		// XmlRpcServer
		PropertyHandlerMapping phm = new PropertyHandlerMapping();

		// on situe donc notre server : il va gérer une classe en
		// particulier, que l'on connait grace a notre constante
		// providerHandlerName
		phm.addHandler(NetworkConstants.providerHandlerName ,
				TileProviderHandler.class);

		// on donne au XmlRpcServer ce mapping
		xmlRpcServer.setHandlerMapping(phm);

		// les detail de l'impl de ce mapping
		XmlRpcServerConfigImpl serverConfig = (XmlRpcServerConfigImpl) xmlRpcServer
				.getConfig();

		// on allume tout ca.
		serverConfig.setEnabledForExtensions(false);
		serverConfig.setContentLengthOptional(false);
		webServer.start();
		System.out.println("provider webserver started");

	}

	/**
	 * main 
	 * @param args
	 * @throws Exception
	 */
	public static void main(final String[] args) throws Exception {

		parseArgs(args);
		new ProviderServer();

	}

	/**
	 * displays information about the way to properly launch the program
	 */
	public static void displayHelp() {
		System.out.println("allowed options for "+Launcher.provider+":");
		System.out.println("-tmp foo/tmp/         : the place where the bigPic.jpg_tiles directory will");
		System.out.println("                        be created (if not provided, the image directory)");
		System.out.println("-tile bar/tile.png    : the default tile to use : determines the tile size");
		System.out.println("                        (default 128x128)");
		System.out.println("-image bla/bigPic.jpg : the picture you want to display. if the program cannot");
		System.out.println("                        find the tiles directory, it will create it and");
		System.out.println("                        create the tiles");
	}
	
	/**
	 * parses the arguments given in the command line
	 * fills the job up to the tileprovider
	 * @param args
	 */
	public static void parseArgs(String[] args) {
		String tmpPath = "/tmp/";
		String file = "/Users/someuser/tmp/globcover_MOSAIC_H.png";
		String defaultTileFile = "ressources/DefaultTile_128_128.png";

		if (args.length < 2){
			displayHelp();
			System.exit(-1);
		}
		
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.compareTo("--help") == 0 || arg.compareTo("-help") == 0 || arg.compareTo("-h") == 0) {
				displayHelp();
				System.exit(0);
			}
			if (arg.compareTo("-tmp") == 0) {
				if (args.length > i + 1) {
					tmpPath = args[i + 1];
				}
			}
			if (arg.compareTo("-image") == 0) {
				if (args.length > i + 1) {
					file = args[i + 1];
				}
			}
			if (arg.compareTo("-tile") == 0) {
				if (args.length > i + 1) {
					defaultTileFile = args[i + 1];
				}
			}

		}
		TileProviderImpl.getInstance().setDefaultTileFile(defaultTileFile);
		TileProviderImpl.getInstance().setFile(tmpPath, file);
		
	}
}
