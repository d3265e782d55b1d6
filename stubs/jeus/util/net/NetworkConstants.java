/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.net;

public class NetworkConstants {
	public static final String LOCAL_HOSTNAME = "localhost";
}
