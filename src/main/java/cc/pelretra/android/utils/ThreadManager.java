package cc.pelretra.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one pool that runs the app's requests.
 */
public class ThreadManager {
	private static ExecutorService pool = Executors.newCachedThreadPool();

	public static ExecutorService getPool() {
		return pool;
	}
}
