package jeus.security.base;

import java.io.IOException;
import java.net.Socket;

import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.security.impl.network.SecurityConnectionListener;
import jeus.security.impl.network.ServerSecurityConnectionListener;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SecurityNetUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.WaitTimeoutException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.net.NetworkConstants;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;
import jeus.util.server.JeusEnvironment;

/**
 * This class implements a NetworkServiceManager for VM.
 * It provides a singleton NetworkServiceManager for Security level protocol service.
 */
public class SecurityNetworkServer {
	/**
	 * Singleton. The static endpoint stays null until export runs, so the static accessors and the
	 * send methods need export first.
	 */
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.security");

	private static Endpoint endpoint;
	private static SecurityNetworkServer singleton = new SecurityNetworkServer();
	public static final String RETRY_ATTEMPTS_PROPERTY_KEY = "retries";
	private static final Object[] connectPiggybackData;
	private ManagedThreadPool managedThreadPool;

	static {
		// Class loading fails with a RuntimeException if no security environment is available yet.
		Environment localEnv = SecurityInstaller.getEnvironment();
		if (localEnv == null)
			throw new RuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._9));
		connectPiggybackData = new Object[] { SecurityInstaller.getGlobalPassword(), localEnv };
	}

	private SecurityNetworkServer() {}

	/**
	 * Creates the security endpoint on the local listen port and exports it.
	 * @throws ServiceException if the endpoint cannot be created or exported
	 */
	public void export() throws ServiceException {
		try {
			// The pool is fetched before the endpoint is built because each connection listener
			// receives it.
			managedThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
			NodeInfo nodeInfo = new NodeInfo(NetworkConstants.LOCAL_HOSTNAME, JeusEnvironment.getListenPort(), "SecurityServer", 0);
			endpoint = new Endpoint("SecurityServer", nodeInfo, new ContentHandlerCreator(), new ConnectionListenerFactory() {
				// Every accepted socket gets its own server listener, all sharing one thread pool.
				public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
					return new ServerSecurityConnectionListener(managedThreadPool);
				}
			});
			endpoint.export();
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._10), e);
		}
	}

	public static SecurityNetworkServer getNetworkService() {
		return singleton;
	}

	public static Endpoint getEndpoint() {
		return endpoint;
	}

	public static Environment[] getRemoteEnvironments() throws ServiceException, SecurityException {
		if (!SecurityInstaller.isSecurityInstalled()) {
			// Returns null, not an empty array, when security is not installed.
			return null;
		}

		return getNetworkService().doGetRemoteEnvironments();
	}


	/**
	 * Returns the remote environments of the connections that this server
	 * currently has.
	 * 
	 * @return Environment[] one entry per connection
	 */
	private Environment[] doGetRemoteEnvironments() {
		SocketStream[] sockStreams = endpoint.getSocketStreams();
		Environment[] result = new Environment[sockStreams.length];
		for (int i = 0; i < sockStreams.length; i++) {
			SocketStream sockStream = sockStreams[i];
			// Every listener on this endpoint is cast to SecurityConnectionListener. The result
			// follows the order of the socket streams.
			result[i] = ((SecurityConnectionListener) sockStream.getListener()).getRemoteEnvironment();
		}
		return result;
	}

	/**
	 * Sends the message, either broadcasting it or sending it over the first
	 * available connection and waiting for the reply.
	 * 
	 * @param message the message to send
	 * @param broadcast true if the message is broadcast
	 * @param targetEnv the target environment; when given, the message is sent to that peer
	 * @return Object the reply or null
	 * @throws ServiceException when there is an error in the sending process.
	 */
	public final Object doSendMessage(NetworkMessage message, boolean broadcast, Environment targetEnv)
					throws ServiceException, SecurityException {
		if (message == null) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._11));
		}

		SocketStream[] streams = endpoint.getSocketStreams();

		// With no connection, a broadcast returns null quietly. A unicast from a client calls
		// connect once and fails if still no connection exists.
		if (streams.length == 0) {
			//If the message is to be broadcasted to all current targets, 
			//if NONE is present then don't throw an exception.
			if (broadcast) {
				return null;
			}

			if (SecurityInstaller.getEnvironment().client) {
				// Server and client are separated. so, it need to connect again.
				connect();
				streams = endpoint.getSocketStreams();
				if (streams.length == 0) {
					throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._12));
				}
			}
		}

		try {
			if (targetEnv != null) { // when target environment specified
				for (SocketStream stream : streams) {
					if (((SecurityConnectionListener) stream.getListener()).getRemoteEnvironment() == targetEnv) {
						return sendRequest(stream, message, false);
					}
				}
				return null;
			}
			else {
				if (broadcast) {  // broadcast message
					// Type 1 is rewritten to 2 before it is broadcast. Types 1 and 2 are broadcast
					// once, any other type not at all. The caller's message keeps type 2 afterwards.
					if (message.getBroadcastType() == 1) {
						message.setBroadcastType(2);
						endpoint.broadcast(0/* not used */, null, /* connectionList */SecurityNetUtil.convertToStream(message, true));
					}
					else if (message.getBroadcastType() == 2) {
						endpoint.broadcast(1/* not used */, null, /* connectionList */SecurityNetUtil.convertToStream(message, true));
					}
					return null;
				} else {  // unicast message
					// A unicast always uses the first connection and waits for its reply.
					return sendRequest(streams[0], message, false);
				}
			}
		} catch (ServiceException se) {
			// ServiceException and SecurityException pass through unchanged. Any other failure is
			// wrapped in a ServiceException.
			throw se;
		} catch (SecurityException sc) {
			throw sc;
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._13), e);
		}
	}

	/**
	 * Write the bytes related to a message to a connection and then wait for
	 * a reply. If the connection fails, the message is retried once on the
	 * first other available connection.
	 * 
	 * @param target the connection to write the bytes to
	 * @param message the message to write
	 * @param async true if we just send, false if we wait for a response
	 * @throws Exception a communication failure or the returned exception
	 */
	private Object sendRequest(SocketStream target, NetworkMessage message, boolean async) throws Exception {
		final SecurityConnectionListener listener = (SecurityConnectionListener) target.getListener();

		target.getHostName();
		Object obj;

		// need to synchronized to register one ServerSecurityConnectionListener connection
		synchronized (listener) {
			if (!async) {
				listener.setWaitReply();
			}

			// Serialized once, so the retry writes the same bytes.
			byte[] stream = SecurityNetUtil.convertToStream(message);
			try {
				target.write(stream);
				if (async) {
					return null;
				} else {
					obj = listener.getReply();
				}
			} catch (Exception e) {
				if (e instanceof WaitTimeoutException) {
					if (LoggerUtil.logger.isLoggable(JeusMessage_Security._74_LEVEL)) {
						LoggerUtil.logger.log(JeusMessage_Security._74_LEVEL, JeusMessage_Security._74, e);
					}
				} else if (e instanceof IOException) {
					if (LoggerUtil.logger.isLoggable(JeusMessage_Security._75_LEVEL)) {
						LoggerUtil.logger.log(JeusMessage_Security._75_LEVEL, JeusMessage_Security._75, e);
					}
				}

				// After a failure, only one retry is made. A second failure destroys that
				// connection as well and is rethrown.
				target.destroy();

				// getting connections from current vector fails
				// 1. obtain a current connection vector
				SocketStream[] sockStrs = endpoint.getSocketStreams();

				// connect is tried only when no connection remains. If still none exists, the
				// original failure is rethrown.
				if (sockStrs.length == 0) {
					connect();

					sockStrs = endpoint.getSocketStreams();
					if (sockStrs.length == 0) {
						throw e;
					}
				}

				// assume there are more than one connection.
				if (!sockStrs[0].isClosed()) {
					target = sockStrs[0];

					final SecurityConnectionListener newLis = (SecurityConnectionListener) target.getListener();

					if (LoggerUtil.logger.isLoggable(JeusMessage_Security._76_LEVEL)) {
						LoggerUtil.logger.log(JeusMessage_Security._76_LEVEL, JeusMessage_Security._76,
								new Object[] { target.getHostName() });
					}

					synchronized (newLis) {
						// 2. check connection validation
						try {
							if (!async) {
								newLis.setWaitReply();
							}

							// 3. Try to write in the new connection
							target.write(stream);
							if (!async) {
								obj = newLis.getReply();
							} else {
								return null;
							}
						} catch (Exception ie) {
							if (ie instanceof WaitTimeoutException) {
								if (LoggerUtil.logger.isLoggable(JeusMessage_Security._74_LEVEL)) {
									LoggerUtil.logger.log(JeusMessage_Security._74_LEVEL, JeusMessage_Security._74, ie);
								}
							} else if (ie instanceof IOException) {
								if (LoggerUtil.logger.isLoggable(JeusMessage_Security._75_LEVEL)) {
									LoggerUtil.logger.log(JeusMessage_Security._75_LEVEL, JeusMessage_Security._75, ie);
								}
							}
							target.destroy();

							throw ie;
						}
					}
				} else {
					throw e;
				}
			}
		}

		// A reply that is an Exception is thrown to the caller instead of being returned.
		if (obj instanceof Exception) {
			throw (Exception) obj;
		}

		return obj;
	}
	
	/**
	 * On a client VM, opens a connection to the security server at the first host name and port of
	 * its Environment and sends the connect data; tries as often as RETRY_ATTEMPTS_PROPERTY_KEY says
	 * (once when unset). A server VM waits for its peers.
	 */
	protected void connect() {
		Environment localEnv = SecurityInstaller.getEnvironment();
		for (int i = 0; localEnv.client && i < Integer.getInteger(RETRY_ATTEMPTS_PROPERTY_KEY, 1); i++) {
			try {
				endpoint.connect(localEnv.hostNames[0], localEnv.remoteBaseSecurityPorts[0], new SecurityConnectionListener())
						.write(SecurityNetUtil.convertToStream(connectPiggybackData));
				return;
			} catch (IOException e) {
				logger.log(JeusMessage_Security._75_LEVEL, JeusMessage_Security._75, e);
			}
		}
	}

	/**
	 * Sends the message to the connected node given by its server address.
	 * 
	 * @param message
	 * @param targetNode
	 * @return Object
	 * @throws ServiceException if no connection to the node is found
	 */
	public final Object doSendMessage(NetworkMessage message, String targetNode) throws ServiceException,
					SecurityException {
		Environment targetEnv = null;

		// Verify Remote Security Port + Remote Node
		final HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(targetNode);
		final int port = hostInfo.getPort();
		final String node = hostInfo.getHostname();

		SocketStream[] streams = endpoint.getSocketStreams();
		for (int i = 0; i < streams.length; i++) {
			SocketStream stream = streams[i];
			Environment remoteEnv = ((SecurityConnectionListener) stream.getListener()).getRemoteEnvironment();
			// Matches only the first host name and the first base security port of each remote
			// environment. The first match wins.
			if (remoteEnv.hostNames[0].equals(node) && remoteEnv.remoteBaseSecurityPorts[0] == port) {
				targetEnv = remoteEnv;
				break;
			}
		}

		// No matching connection raises a ServiceException naming the address, host and port.
		if (targetEnv == null) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._14,
					new Object[] { targetNode, node, String.valueOf(port) }));
		}

		return doSendMessage(message, false, targetEnv);
	}

	public final Class getType() {
		return SecurityNetworkServer.class;
	}
}
