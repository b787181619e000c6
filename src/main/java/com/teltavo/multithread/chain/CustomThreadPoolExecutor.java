/*
 * A thread pool executor whose worker threads get numbered names, and which lets callables
 * implementing CustomCallable supply their own future instead of the standard FutureTask. This
 * lets a task such as RunCommandCallable's bring its own cancel logic.
 */
package com.teltavo.multithread.chain;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CustomThreadPoolExecutor extends ThreadPoolExecutor {
	private static final String THREAD_NAME_FORMAT = "process-%d";
	
	public CustomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		
		// The factory is replaced after super() returns, so each thread made from then on is named
		// process-0, process-1 and so on.
		buildThreadFactory();
	}
	
	private void buildThreadFactory() {
		ThreadFactoryBuilder factoryBuilder = new ThreadFactoryBuilder();
		factoryBuilder.setNameFormat(THREAD_NAME_FORMAT);
		
		super.setThreadFactory(factoryBuilder.build());
	}
	
	@Override
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
		// submit(Callable) comes here, so a CustomCallable's own RunnableFuture is what gets
		// queued and handed back to the caller.
		if (callable instanceof CustomCallable) {
			return ((CustomCallable<T>)callable).getRunnableFuture();
		} else {
			return super.newTaskFor(callable);
		}
	}
}
