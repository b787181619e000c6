package com.teltavo.multithread.chain;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

/**
 * Lets a Callable supply its own RunnableFuture, which CustomThreadPoolExecutor.newTaskFor uses
 * instead of the default FutureTask.
 */
public interface CustomCallable<T> extends Callable<T> {
	/**
	 * Get and return the {@link RunnableFuture} for which this Callable will eventually return a value.
	 * @return
	 */
	public RunnableFuture<T> getRunnableFuture();
}
