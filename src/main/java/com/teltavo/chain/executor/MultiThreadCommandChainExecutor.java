/*
 * Runs a chain's commands by their execution type: PRE_SEQUENTIAL commands run at once on the
 * calling thread as the list is walked, PARALLEL ones are submitted to a thread pool, and
 * POST_SEQUENTIAL ones are held until the parallel futures have been awaited. Because the walk
 * follows list order, a PRE command listed after a PARALLEL one may run while that parallel
 * command is still running. The pool is built in the constructor and shut down in executeChain's
 * finally block. Nested chains stay single commands because usesExplodedChain is false.
 */
package com.teltavo.chain.executor;

import com.teltavo.chain.ICommandChain;
import com.teltavo.chain.observer.IChainExecutionObserver;
import com.teltavo.command.ICommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.command.multithread.MultiThreadExecutionCommandType;
import com.teltavo.multithread.chain.CustomThreadPoolExecutor;
import com.teltavo.multithread.chain.RunCommandCallable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MultiThreadCommandChainExecutor<P> extends AbstractCommandChainExecutor<P> {
	private static final Logger LOG = Logger.getLogger(MultiThreadCommandChainExecutor.class);
	
	private static final int MAX_NUM_THREADS = 28;
	private static final long KEEP_ALIVE_TIME = 60;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	private final ExecutorService pool;
	private final List<ICommand<P>> postCommands;
	/**
	 * Keyed by command name in submission order, which is the order waitUntilDone awaits them.
	 */
	private final Map<String, Future<Boolean>> futuresMap;
	
	public MultiThreadCommandChainExecutor(ICommandChain<P> commandChain, IChainExecutionObserver<P> chainExecutionObserver, int numThreads) {
		super(commandChain, chainExecutionObserver);
		final int numberOfThreads;
		// Requests above the cap are clamped with a warning: 40 becomes 28, while 4 stays 4 and
		// sets the pool's core size.
		if(numThreads > MAX_NUM_THREADS) {
			final String msg = "Max allowed number of thread has been exceeded.Input number of thread is %s, while max allowed number of thread is %sWill automatically use this value instead.";
			LOG.warn(String.format(msg, numThreads, MAX_NUM_THREADS));
			numberOfThreads = MAX_NUM_THREADS;
		}else {
			numberOfThreads = numThreads;
		}
		pool = new CustomThreadPoolExecutor(numberOfThreads, MAX_NUM_THREADS, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, new LinkedBlockingQueue<Runnable>());
		futuresMap = Maps.newLinkedHashMap();
		postCommands = Lists.newArrayList();
	}
	
	@Override
	public boolean executeChain(ICommandContext<P> context) {
		boolean canContinue = true;
		try {
			
			for(ICommand<P> command: this.commandChain.getCommands()) {
				canContinue = handleCommand(context, command);
				if(!canContinue) {
					break;
				}
			}
			
			// waitUntilDone is evaluated first, so already-submitted parallel commands are awaited
			// even when the walk stopped on a PRE failure or cancellation.
			canContinue = waitUntilDone() && canContinue;
			
			//Next, short-circuit POST commands if the execution was cancelled OR there was a failure on 
			//one of the PRE commands or of the commands to be multi-threaded, otherwise continue
			canContinue = (canContinue && processPostCommands(context));
			
			return canContinue;
			
		} finally {
			// shutdownNow runs on every exit path, including the exception for an unknown command
			// type, interrupting tasks still running and dropping queued ones.
			cleanUp();
		}
	}

	@Override
	public boolean usesExplodedChain() {
		return false;
	}

	private boolean handleCommand(ICommandContext<P> context, ICommand<P> command) {
		// For PARALLEL and POST_SEQUENTIAL, true only means the command was queued; its real
		// result is collected later. A null type reaches the exception, since equals is called on
		// the constant.
		if (this.commandChain.isCancelled()) {
			return false;
		}
		if(MultiThreadExecutionCommandType.PRE_SEQUENTIAL.equals(command.getCommandType())) {
			LOG.trace(String.format("PRE SEQUENTIAL CMD %s executed within %s", command.getName(), this.commandChain.getName()));
			return executeCommandOnCurrentThread(context, command);
		}else if(MultiThreadExecutionCommandType.PARALLEL.equals(command.getCommandType())) {
			LOG.trace(String.format("PARALLEL CDM %s sent from %s", command.getName(), this.commandChain.getName()));
			Future<Boolean>  future = pool.submit(new RunCommandCallable(command, context, chainExecutionObserver));
			futuresMap.put(command.getName(), future);
		}else if(MultiThreadExecutionCommandType.POST_SEQUENTIAL.equals(command.getCommandType())) {
			LOG.debug(String.format("Adding %s command as POST sequential", command.getName()));
			postCommands.add(command);
		}else{
			final String message = "Type command for '%s' command of class '%s' is not well defined to work with Multithread executor. Please set up if it is a pre/pro/post command";
			throw new IllegalArgumentException(String.format(message, command.getName(), command.getClass()));
		}
		return true;
	}
	
	private boolean waitUntilDone() {
		// Once one future yields false, && skips get() on the rest, so with three futures where
		// the second fails, the third is never awaited. A cancelled future or a thrown exception
		// ends the wait with false; the exception case also cancels the chain and interrupts every
		// future.
		boolean result = true;
		for(String commandName: futuresMap.keySet()) {
			LOG.debug(String.format("Waiting for %s command to be finished", commandName));
			final Future<Boolean> future = futuresMap.get(commandName);
			try {
				if (!future.isCancelled()) {
					result = result && future.get();
				}else {
					return false;
				}
			} catch (InterruptedException | ExecutionException e) {
				LOG.fatal("Unexpected exception throw execution multithread commands.", e);
				commandChain.cancel();
				for(Future<Boolean> aFuture: futuresMap.values()) {
					aFuture.cancel(true);
				}
				return false;
			}
		}
		
		return result;
	}
	
	private boolean processPostCommands(ICommandContext<P> context) {
		LOG.debug("Processing all POST commands");
		boolean result = true;
		// Each post command runs on the calling thread in the order it was queued.
		for(ICommand<P> command: this.postCommands) {
			LOG.trace(String.format("POST SEQUENTIAL CMD %s executed within %s", command.getName(), this.commandChain.getName()));
			result = executeCommandOnCurrentThread(context, command);
		}
		return result;
	}
	
	private void cleanUp() {
		pool.shutdownNow();
	}
}
