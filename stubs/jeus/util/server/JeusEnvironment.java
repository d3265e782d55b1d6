/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.server;

public class JeusEnvironment {
	/** This VM's listen port, from the system property jeus.listenport. */
	public static int getListenPort() {
		return Integer.parseInt(System.getProperty("jeus.listenport"));
	}
}
