/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A pool of daemon threads. */
public class ManagedThreadPool {
	private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "jeus-pool");
		thread.setDaemon(true);
		return thread;
	});

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
