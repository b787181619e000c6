/*
 * Base for chain executors: holds the chain being run and the observer told about progress and
 * failures, and supplies the per-command step that subclasses call for each command they run on
 * the current thread.
 */
package com.teltavo.chain.executor;

import com.teltavo.chain.ICommandChain;
import com.teltavo.chain.observer.IChainExecutionObserver;
import com.teltavo.command.ICommand;
import com.teltavo.command.ICommandContext;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public abstract class AbstractCommandChainExecutor<P> implements ICommandChainExecutor<P> {
	private static final Logger LOG = Logger.getLogger(AbstractCommandChainExecutor.class);
	
	protected final ICommandChain<P> commandChain;
	protected final IChainExecutionObserver<P> chainExecutionObserver;
	private final Stopwatch stopWatch;
	
	public AbstractCommandChainExecutor(ICommandChain<P> commandChain, IChainExecutionObserver<P> chainExecutionObserver) {
		this.commandChain = commandChain;
		this.chainExecutionObserver = chainExecutionObserver;
		this.stopWatch = Stopwatch.createUnstarted();
	}
	
	/**
	 * Order matters: a cancelled chain returns false before any progress is recorded; the progress
	 * callback precedes execute so counts reflect started commands; the failure callback fires
	 * only on a false result. The stopwatch feeds only the trace log.
	 */
	protected boolean executeCommandOnCurrentThread(ICommandContext<P> context, ICommand<P> command) {
		LOG.trace(String.format("%s RUNNING within %s chain", command.getName(), this.commandChain.getName()));
		if (this.commandChain.isCancelled()) {
			return false;
		}
		
		this.chainExecutionObserver.updateChainProgress(command);
	
		stopWatch.reset().start();
		boolean result = command.execute(context);
		LOG.trace(String.format("%s FINISHED within %s chain", command.getName(), this.commandChain.getName()));
		LOG.trace(String.format("%s duration: %s ms", command.getName(), stopWatch.stop().elapsed(TimeUnit.MILLISECONDS)));
		if (!result) {
			this.chainExecutionObserver.broadcastFailureEvent(command);
		}
		return result;
	}
}
