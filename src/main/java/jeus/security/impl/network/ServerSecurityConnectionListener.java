package jeus.security.impl.network;

import java.util.Objects;
import java.util.logging.Level;

import jeus.net.SocketStream;
import jeus.security.base.NetworkMessage;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SecurityNetUtil;
import jeus.util.pool.ManagedThreadPool;

/**
 * The listener of an accepted security connection: it checks the connecting side's global
 * password, answers with its own connect data, and runs requests on the pool.
 */
public class ServerSecurityConnectionListener extends SecurityConnectionListener {
	private final ManagedThreadPool threadPool;

	public ServerSecurityConnectionListener(ManagedThreadPool threadPool) {
		this.threadPool = threadPool;
	}

	/**
	 * A wrong global password closes the connection; else the peer's Environment is kept and this
	 * side's {global password, Environment} is the answer.
	 */
	@Override
	protected void connectReceived(SocketStream stream, Object[] connectData) throws Exception {
		if (!Objects.equals(connectData[0], SecurityInstaller.getGlobalPassword())) {
			LoggerUtil.logger.warning("Refused a security connection from " + stream.getHostName()
					+ ": wrong global password.");
			stream.destroy();
			return;
		}
		super.connectReceived(stream, connectData);
		stream.write(SecurityNetUtil.convertToStream(
				new Object[]{SecurityInstaller.getGlobalPassword(), SecurityInstaller.getEnvironment()}));
	}

	@Override
	protected void requestReceived(final SocketStream stream, final NetworkMessage message) {
		threadPool.execute(() -> {
			try {
				ServerSecurityConnectionListener.super.requestReceived(stream, message);
			} catch (Exception e) {
				LoggerUtil.logger.log(Level.WARNING, "Failed to answer a request from " + stream.getHostName(), e);
			}
		});
	}
}
