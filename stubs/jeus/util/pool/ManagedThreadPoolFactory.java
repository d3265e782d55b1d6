/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.pool;

public class ManagedThreadPoolFactory {
	private static final ManagedThreadPool systemThreadPool = new ManagedThreadPool();

	public static ManagedThreadPool getSystemThreadPool() {
		return systemThreadPool;
	}
}
