/* A small stand-in for part of the server's net module, which is not part of this project. */
package jeus.net;

import java.net.Socket;

/** Names one socket by its remote address. */
public class SocketID {
	private final String name;

	public SocketID(Socket socket) {
		this.name = socket.getRemoteSocketAddress().toString();
	}

	@Override
	public String toString() {
		return name;
	}
}
