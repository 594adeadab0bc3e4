/*
 * Builds the XML-RPC endpoint addresses and holds the handler names and ports shared by the
 * provider, manager and displayer servers.
 */
package net.callaren.displayator.network;

import java.net.URL;

public class NetworkConstants {

	public static String getLocalAdress(int port){
		String dotAdress = NetworkUtils.getAddr();
		dotAdress =  "http://"+ dotAdress + ":"+port+"/xmlrpc";
		return dotAdress;
	}
	/**
	 * Returns null, after printing the stack trace, when the URL cannot be built.
	 */
	public static URL getAddress(String dotAdress, int port) {
		try {
			return  new URL("http://"+ dotAdress + ":"+port+"/xmlrpc");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static String displayerHandlerName = "displayer";
	public static String providerHandlerName = "provider";
	public static String managerHandlerName = "manager";

	public static int providerPort = 9091;
	public static int managerPort = 9090;
	/**
	 * DisplayerServer starts here and adds one for each port that is already bound.
	 */
	public static int displayerBasePort = 9092;
}
