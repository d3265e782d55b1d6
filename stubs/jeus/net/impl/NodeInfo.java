/* A small stand-in for part of the server's net module, which is not part of this project. */
package jeus.net.impl;

/** The address and name of one node. */
public class NodeInfo {
	private final String host;
	private final int port;
	private final String name;
	private final int id;

	public NodeInfo(String host, int port, String name, int id) {
		this.host = host;
		this.port = port;
		this.name = name;
		this.id = id;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
