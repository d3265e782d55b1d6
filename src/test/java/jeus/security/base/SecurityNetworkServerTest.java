/*
 * Exercises this VM's security network service over real local sockets. A peer connects and sends
 * its global password and environment as one serialized frame; the service then either records it
 * as a remote environment or closes the connection. Class setup installs security on a free port,
 * exports the service, and captures FINE log messages so tests can count messages by opcode. After
 * each test every socket of the service's endpoint is destroyed and security is installed again,
 * so no peer carries over. The helpers poll with await until the expected peer count appears.
 */
package jeus.security.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.Endpoint;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.security.impl.network.SecurityConnectionListener;
import jeus.security.impl.network.ServerSecurityConnectionListener;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SecurityNetUtil;
import jeus.util.pool.ManagedThreadPoolFactory;

/**
 * This VM's security network service against peers built here from the project's listener classes.
 */
public class SecurityNetworkServerTest {

	private static int port;
	private static Environment serverEnvironment;
	private static final List<String> logged = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void installSecurityAndExport() throws Exception {
		// The same free port goes into the listen-port property and into the server environment.
		port = freePort();
		System.setProperty("jeus.listenport", String.valueOf(port));
		serverEnvironment = new Environment(false, new String[]{"localhost"}, new int[]{port});
		SecurityInstaller.installSecurity(serverEnvironment, "secret");
		SecurityNetworkServer.getNetworkService().export();
		// The FINE level and this handler put every logged message into the shared list that
		// loggedOpcodes counts.
		LoggerUtil.logger.setLevel(Level.FINE);
		LoggerUtil.logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	@After
	public void dropConnections() {
		for (SocketStream stream : SecurityNetworkServer.getEndpoint().getSocketStreams())
			stream.destroy();
		// Installing the server environment again undoes tests that installed a client
		// environment.
		SecurityInstaller.installSecurity(serverEnvironment, "secret");
		logged.clear();
	}

	private static int freePort() throws IOException {
		// Binding port 0 makes the operating system pick an unused port, which is released when
		// the socket closes.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds in all, then asserts once more so
		// that a timeout fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	private static boolean peers(int count) {
		try {
			Environment[] environments = SecurityNetworkServer.getRemoteEnvironments();
			// A count above zero also needs a filled first entry, and any exception counts as not
			// ready yet.
			return environments.length == count && (count == 0 || environments[0] != null);
		} catch (Exception e) {
			return false;
		}
	}

	/** A client VM's side of a connection to this VM, as its connect() makes it. */
	private static SocketStream connectClient(String globalPassword) throws Exception {
		SocketStream stream = openClient(globalPassword);
		// Waits both for the service to record the peer and for the client's listener to receive
		// the server's environment.
		await(() -> peers(1) && ((SecurityConnectionListener) stream.getListener()).getRemoteEnvironment() != null);
		return stream;
	}

	private static SocketStream openClient(String globalPassword) throws Exception {
		// This endpoint is never exported, so its null listener factory is never consulted.
		Endpoint client = new Endpoint("client", new NodeInfo("localhost", 0, "client", 0), new ContentHandlerCreator(), null);
		SocketStream stream = client.connect("localhost", port, new SecurityConnectionListener());
		Environment clientEnvironment = new Environment(true, new String[]{"localhost"}, new int[]{port});
		// The first frame is an Object array of the global password followed by an environment
		// whose client flag is true.
		stream.write(SecurityNetUtil.convertToStream(new Object[]{globalPassword, clientEnvironment}));
		return stream;
	}

	private static long loggedOpcodes(int opcode) {
		// The trailing comma in the marker keeps opcode 8 from also matching opcode 80.
		return logged.stream().filter(message -> message.contains("[opcode=" + opcode + ",")).count();
	}

	@Test
	public void serverBroadcastsAndSendsToItsClient() throws Exception {
		connectClient("secret");
		assertTrue(SecurityNetworkServer.getRemoteEnvironments()[0].client);

		SecurityNetworkServer service = SecurityNetworkServer.getNetworkService();
		// No reply is owed to a broadcast, so the call returns null, yet the peer still logs the
		// opcode.
		assertEquals(null, service.doSendMessage(new NetworkMessage((byte) 7, null, 1, null), true, null));
		service.doSendMessage(new NetworkMessage((byte) 8, null, 2, null), true, null);
		// Waiting for opcode 8 also covers opcode 7, which was sent earlier on the same
		// connection, because frames are read in order.
		await(() -> loggedOpcodes(8) == 1);
		assertEquals(1, loggedOpcodes(7));

		// A send that is not a broadcast waits for the peer's reply, which here has opcode 66.
		NetworkMessage reply = (NetworkMessage) service.doSendMessage(new NetworkMessage((byte) 9, null, null), false, null);
		assertEquals(66, reply.getOpcode());
		assertEquals(1, loggedOpcodes(9));
		// A host:port target that matches the peer's environment reaches it; an address that no
		// peer has raises a ServiceException naming that address.
		reply = (NetworkMessage) service.doSendMessage(new NetworkMessage((byte) 25, null, null), "localhost:" + port);
		assertEquals(66, reply.getOpcode());
		assertEquals(1, loggedOpcodes(25));
		try {
			service.doSendMessage(new NetworkMessage((byte) 9, null, null), "otherhost:1");
			fail("an unknown address was found");
		} catch (ServiceException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("otherhost:1"));
		}
	}

	@Test
	public void clientConnectsToItsServerAndGetsTheReply() throws Exception {
		// Here this VM is the client: another endpoint with server-side listeners is exported on a
		// fresh port, and installing a client environment that points at it makes the service
		// connect on the first send.
		int serverPort = freePort();
		Endpoint server = new Endpoint("server", new NodeInfo("localhost", serverPort, "server", 0), new ContentHandlerCreator(),
				(socket, socketID) -> new ServerSecurityConnectionListener(ManagedThreadPoolFactory.getSystemThreadPool()));
		server.export();
		SecurityInstaller.installSecurity(new Environment(true, new String[]{"localhost"}, new int[]{serverPort}), "secret");

		NetworkMessage reply = (NetworkMessage) SecurityNetworkServer.getNetworkService()
				.doSendMessage(new NetworkMessage((byte) 5, null, null), false, null);
		assertEquals(66, reply.getOpcode());
		// One accepted socket and one recorded peer show that the send opened exactly one
		// connection.
		assertEquals(1, server.getSocketStreams().length);
		assertTrue(peers(1));
	}

	@Test
	public void wrongPasswordAndLostClientLeaveNoConnection() throws Exception {
		// With a wrong password the client's socket is closed and no peer is recorded.
		SocketStream refused = openClient("wrong");
		await(refused::isClosed);
		assertTrue(peers(0));

		// A client that connects and then drops must be removed, after which a send that needs a
		// reply raises ServiceException.
		connectClient("secret").destroy();
		await(() -> peers(0));
		try {
			SecurityNetworkServer.getNetworkService().doSendMessage(new NetworkMessage((byte) 9, null, null), false, null);
			fail("a message went to a lost client");
		} catch (ServiceException expected) {
		}
	}
}
