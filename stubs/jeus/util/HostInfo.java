/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util;

/** A host name and port parsed from a "host:port" server address. */
public class HostInfo {
	private final String hostname;
	private final int port;

	private HostInfo(String hostname, int port) {
		this.hostname = hostname;
		this.port = port;
	}

	public static HostInfo fromServerAddressToHostInfo(String serverAddress) {
		int separator = serverAddress.lastIndexOf(':');
		return new HostInfo(serverAddress.substring(0, separator),
				Integer.parseInt(serverAddress.substring(separator + 1).trim()));
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}
}
