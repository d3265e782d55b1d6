/* A small stand-in for part of the server's net module, which is not part of this project. */
package jeus.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One TCP connection carrying length-prefixed frames. A reader thread hands each frame to the
 * listener; the stream closes when the peer closes or a read fails.
 */
public class SocketStream {
	private final Socket socket;
	private final ConnectionListener listener;
	private final DataOutputStream output;
	private volatile boolean closed;

	SocketStream(Socket socket, ConnectionListener listener) throws IOException {
		this.socket = socket;
		this.listener = listener;
		this.output = new DataOutputStream(socket.getOutputStream());
		Thread reader = new Thread(this::read, "jeus-net-reader " + socket.getRemoteSocketAddress());
		reader.setDaemon(true);
		reader.start();
	}

	private void read() {
		try {
			DataInputStream input = new DataInputStream(socket.getInputStream());
			while (!closed) {
				byte[] frame = new byte[input.readInt()];
				input.readFully(frame);
				listener.frameReceived(this, frame);
			}
		} catch (IOException e) {
			// the peer closed the connection or it broke
		} finally {
			destroy();
		}
	}

	public synchronized void write(byte[] frame) throws IOException {
		if (closed)
			throw new IOException("The connection to " + getHostName() + " is closed.");
		output.writeInt(frame.length);
		output.write(frame);
		output.flush();
	}

	public void destroy() {
		closed = true;
		try {
			socket.close();
		} catch (IOException ignore) {
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public String getHostName() {
		return socket.getInetAddress().getHostName();
	}

	public ConnectionListener getListener() {
		return listener;
	}
}
