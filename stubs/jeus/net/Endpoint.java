/* A small stand-in for part of the server's net module, which is not part of this project. */
package jeus.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.impl.NodeInfo;

/**
 * Listens on the node's port, gives each accepted socket the listener that the factory makes, and
 * keeps the open streams, accepted and opened.
 */
public class Endpoint {
	private final String name;
	private final NodeInfo nodeInfo;
	private final ConnectionListenerFactory listenerFactory;
	private final List<SocketStream> streams = new CopyOnWriteArrayList<SocketStream>();
	private ServerSocket serverSocket;

	public Endpoint(String name, NodeInfo nodeInfo, ContentHandlerCreator contentHandlerCreator,
			ConnectionListenerFactory listenerFactory) {
		this.name = name;
		this.nodeInfo = nodeInfo;
		this.listenerFactory = listenerFactory;
	}

	public void export() throws IOException {
		serverSocket = new ServerSocket(nodeInfo.getPort(), 50, InetAddress.getByName(nodeInfo.getHost()));
		Thread acceptor = new Thread(this::accept, name + " acceptor");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				streams.add(new SocketStream(socket,
						listenerFactory.createConnectionListener(socket, new SocketID(socket))));
			} catch (IOException e) {
				// a failed accept drops that socket only
			}
		}
	}

	/** Opens a connection to host:port whose frames go to the given listener. */
	public SocketStream connect(String host, int port, ConnectionListener listener) throws IOException {
		SocketStream stream = new SocketStream(new Socket(host, port), listener);
		streams.add(stream);
		return stream;
	}

	public SocketStream[] getSocketStreams() {
		streams.removeIf(SocketStream::isClosed);
		return streams.toArray(new SocketStream[0]);
	}

	/** Writes the frame to every open stream; a stream that fails the write is closed. */
	public void broadcast(int type, Object connections, byte[] frame) {
		for (SocketStream stream : getSocketStreams()) {
			try {
				stream.write(frame);
			} catch (IOException e) {
				stream.destroy();
			}
		}
	}
}
