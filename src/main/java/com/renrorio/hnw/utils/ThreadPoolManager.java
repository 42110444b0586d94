/*
 * Eager singleton around a cached pool: a task reuses an idle thread or starts a new one, with no
 * bound. This class never shuts the pool down.
 */
package com.renrorio.hnw.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

	private static ThreadPoolManager instance = new ThreadPoolManager();
	private ExecutorService pool = Executors.newCachedThreadPool();

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
