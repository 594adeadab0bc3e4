package net.callaren.displayator.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtils {

	
	/**
	 * returns the last IPv4 address found on a non-loopback interface,
	 * or 127.0.0.1 if there is none
	 * @return
	 */
	public static String getAddr() {
		try {
			
		Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
		String addr = null;
		while (interfaces.hasMoreElements()) {
			final NetworkInterface itf = (NetworkInterface) interfaces
					.nextElement();
			Enumeration addresses = itf.getInetAddresses();
			// Any interface whose display name starts with "lo" is treated as loopback and skipped
			// entirely; its address enumeration is never read.
			if (itf.getDisplayName().startsWith("lo")) {
				continue;
			} else {
				while (addresses.hasMoreElements()) {
					InetAddress adr = (InetAddress) addresses.nextElement();
					if (adr instanceof Inet4Address) {
						addr = adr.getHostAddress();
					}

				}
			}

		}
		if (addr == null){
			// the local host
			addr = "127.0.0.1";
		}
		return addr;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "127.0.0.1";
		}
		
	}

	public static void main(String[] args) {

		String s = getAddr();
		System.out.println("addr = "+s);
		if (s != null)System.exit(0);
		
		try {

			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
			String addr = "";
			while (interfaces.hasMoreElements()) {
				final NetworkInterface itf = (NetworkInterface) interfaces
						.nextElement();
				System.out.println("interface :  "+itf.getDisplayName());
				Enumeration addresses = itf.getInetAddresses();
				if (itf.getDisplayName().startsWith("lo")) {
					continue;
				} else {
					while (addresses.hasMoreElements()) {
						InetAddress adr = (InetAddress) addresses.nextElement();
						if (adr instanceof Inet4Address) {
							addr = adr.getHostAddress();
						}
						// Every address is printed, IPv6 included, while only IPv4 addresses
						// update addr.
						System.out.println("    adresse : " +adr.getClass() + " "+ adr);

					}
					
				}

			}
			System.out.println("addr = "+addr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
