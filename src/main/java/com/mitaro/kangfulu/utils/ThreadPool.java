/*
 * Lazy singleton wrapping one cached thread pool; tasks run on reused or new threads, with no
 * ordering between them.
 */
package com.mitaro.kangfulu.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs blocking work (e.g. payment calls) off the UI thread. */
public class ThreadPool {
	private static ThreadPool threadPool;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * synchronized, so two first callers cannot create two pools.
	 */
	public static synchronized ThreadPool getThreadPool() {
		if (threadPool == null) {
			threadPool = new ThreadPool();
		}
		return threadPool;
	}

	public void addTask(Runnable task) {
		executor.execute(task);
	}
}
