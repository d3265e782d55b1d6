/* A small stand-in for part of the server's net module, which is not part of this project. */
package jeus.net;

import java.net.Socket;

public interface ConnectionListenerFactory {
	ConnectionListener createConnectionListener(Socket socket, SocketID socketID);
}
