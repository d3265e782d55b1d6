/* A small stand-in for part of the server's net module, which is not part of this project. */
package jeus.net;

/** Receives the frames that one connection reads. */
public interface ConnectionListener {
	/** Called by the connection's reader thread for each frame it reads, in order. */
	void frameReceived(SocketStream stream, byte[] frame);
}
