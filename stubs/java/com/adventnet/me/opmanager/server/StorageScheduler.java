// Stand-in for the host's storage task scheduler: runs tasks one after another on a background
// thread; the start waits for them with awaitIdle.
package com.adventnet.me.opmanager.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageScheduler {

	private static final StorageScheduler INSTANCE = new StorageScheduler();
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "StorageScheduler");
		t.setDaemon(true);
		return t;
	});

	public static StorageScheduler getInstance() {
		return INSTANCE;
	}

	public void scheduleNow(Runnable task) {
		executor.submit(task);
	}

	/** Waits until every task scheduled so far has run. */
	public void awaitIdle() throws Exception {
		executor.submit(() -> { }).get();
	}
}
