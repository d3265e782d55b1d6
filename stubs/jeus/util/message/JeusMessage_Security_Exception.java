/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.message;

public class JeusMessage_Security_Exception {
	public static final String _9 = "Security is not installed: there is no local security environment.";
	public static final String _10 = "Failed to export the security network service.";
	public static final String _11 = "The message to send is null.";
	public static final String _12 = "There is no connection to a security peer.";
	public static final String _13 = "Failed to send the security message.";
	public static final String _14 = "No security peer is connected at {0} (host {1}, port {2}).";
	public static final String _116 = "The login cache file holds a malformed line: {0}";
	public static final String _117 = "Failed to load the login cache file.";
	public static final String _118 = "There is no entry {0} in the login cache file {1}.";
}
