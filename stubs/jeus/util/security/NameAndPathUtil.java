/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.security;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NameAndPathUtil {
	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}
}
