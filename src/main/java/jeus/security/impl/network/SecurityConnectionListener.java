package jeus.security.impl.network;

import java.util.logging.Level;

import jeus.net.ConnectionListener;
import jeus.net.SocketStream;
import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SecurityNetUtil;
import jeus.util.WaitTimeoutException;

/**
 * Listens on one security connection. Its first frame is the peer's connect data
 * {global password, Environment}; after that a frame that comes while a reply is awaited is the
 * reply, and any other NetworkMessage is a request.
 */
public class SecurityConnectionListener implements ConnectionListener {
	/** How long getReply waits, in milliseconds. */
	private static final long REPLY_TIMEOUT = 10000;

	private volatile Environment remoteEnvironment;
	private boolean connected;
	private boolean waitReply;
	private Object reply;

	public Environment getRemoteEnvironment() {
		return remoteEnvironment;
	}

	public synchronized void setWaitReply() {
		waitReply = true;
		reply = null;
	}

	/**
	 * Waits for the reply; the caller holds this listener's lock.
	 */
	public synchronized Object getReply() throws WaitTimeoutException, InterruptedException {
		long end = System.currentTimeMillis() + REPLY_TIMEOUT;
		while (waitReply && System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));
		if (waitReply) {
			waitReply = false;
			throw new WaitTimeoutException("No reply came within " + REPLY_TIMEOUT + " ms.");
		}
		return reply;
	}

	@Override
	public void frameReceived(SocketStream stream, byte[] frame) {
		try {
			Object received = SecurityNetUtil.convertToObject(frame);
			if (!connected) {
				connected = true;
				connectReceived(stream, (Object[]) received);
				return;
			}
			synchronized (this) {
				if (waitReply) {
					reply = received;
					waitReply = false;
					notifyAll();
					return;
				}
			}
			if (received instanceof NetworkMessage)
				requestReceived(stream, (NetworkMessage) received);
		} catch (Exception e) {
			LoggerUtil.logger.log(Level.WARNING, "Failed to handle a frame from " + stream.getHostName(), e);
		}
	}

	/**
	 * Keeps the Environment of the peer that answered this side's connect data.
	 */
	protected void connectReceived(SocketStream stream, Object[] connectData) throws Exception {
		remoteEnvironment = (Environment) connectData[1];
	}

	/**
	 * Logs the request; a broadcast one gets no reply, any other NetworkMessage.NULL_REPLY, since
	 * no operation is defined for any opcode.
	 */
	protected void requestReceived(SocketStream stream, NetworkMessage message) throws Exception {
		if (LoggerUtil.logger.isLoggable(Level.FINE))
			LoggerUtil.logger.fine(message.toString());
		if (!message.isBroadcasted())
			stream.write(SecurityNetUtil.convertToStream(NetworkMessage.NULL_REPLY));
	}
}
