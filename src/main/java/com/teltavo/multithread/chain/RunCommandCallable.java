/*
 * Runs one command with its context on an executor. call() reports progress to the observer, runs
 * the command, logs its duration and broadcasts a failure if it returned false. getRunnableFuture
 * gives a FutureTask around this same callable whose cancel and isCancelled go to the command, not
 * the task's own state.
 */
package com.teltavo.multithread.chain;

import com.teltavo.chain.ICommandChain;
import com.teltavo.chain.observer.IChainExecutionObserver;
import com.teltavo.command.ICommand;
import com.teltavo.command.ICommandContext;
import com.google.common.base.Stopwatch;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Defines a {@link java.util.concurrent.Callable} that executes an {@link ICommand} with an {@link ICommandContext}.
 * 
 * @param <P> The type of data in the {@link ICommandContext}.
 */
public class RunCommandCallable<P> implements CustomCallable<Boolean> {

	private static final Logger LOG = Logger.getLogger(RunCommandCallable.class);
	
	private final ICommand<P> command;
	private final ICommandContext<P> context;
	private final IChainExecutionObserver<P> executionObserver;

	/**
	 * Creates a new RunCommandCallable object.
	 * 
	 * @param command
	 * @param context
	 * @param executionObserver
	 */
	public RunCommandCallable(ICommand<P> command, ICommandContext<P> context, IChainExecutionObserver<P> executionObserver) {
		this.command = command;
		this.context = context;
		this.executionObserver = executionObserver;
	}

	@Override
	public RunnableFuture<Boolean> getRunnableFuture() {
		return new RunCommandFutureTask();
	}
	
	@Override
	public Boolean call() {
		// Progress is reported before the command starts, so the observer sees it even when it
		// then fails.
		executionObserver.updateChainProgress(command);

		Stopwatch stopWatch = Stopwatch.createStarted();
		// The command's boolean outcome becomes the future's value; false means failure.
		boolean result = command.execute(context);
		LOG.debug(String.format("Command '%s' duration: %sms", command.getName(), stopWatch.stop().elapsed(TimeUnit.MILLISECONDS)));

		if (!result) {
			executionObserver.broadcastFailureEvent(command);
		}

		return result;
	}
	
	class RunCommandFutureTask extends FutureTask<Boolean> {
		public RunCommandFutureTask() {
			// RunCommandCallable.this makes the task run this callable's call().
			super(RunCommandCallable.this);
		}
		
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			// The FutureTask's own cancel is never called, so the running thread is not
			// interrupted whatever mayInterruptIfRunning says; the command must stop itself.
			command.cancel();
			
			// For a chain, each sub-command is cancelled too.
			if (command instanceof ICommandChain<?>) {
				@SuppressWarnings("unchecked")
				List<ICommand<P>> subChainCommands = ((ICommandChain<P>) command).getCommands();
				for (ICommand<P> subChainCommand : subChainCommands) {
					subChainCommand.cancel();
				}
			}
			// Reports whether the command actually took the cancel.
			return command.isCancelled();
		}
		
		@Override
		public boolean isCancelled() {
			return command.isCancelled();
		}
	}
}
