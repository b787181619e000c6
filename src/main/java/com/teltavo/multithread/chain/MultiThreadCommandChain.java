package com.teltavo.multithread.chain;

import com.teltavo.chain.CommandChain;
import com.teltavo.chain.executor.ICommandChainExecutor;
import com.teltavo.chain.executor.MultiThreadCommandChainExecutor;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.model.task.TaskInstance;

/**
 * A {@link CommandChain} that runs its commands through a {@link MultiThreadCommandChainExecutor}
 * on numThreads pool threads; every command must be PRE_SEQUENTIAL, PARALLEL or POST_SEQUENTIAL.
 */
public class MultiThreadCommandChain<P> extends CommandChain<P> {

	/**
	 * A SEQUENTIAL command makes execute throw IllegalArgumentException before any command runs.
	 */
	public MultiThreadCommandChain(String name, TaskInstance taskInstance, EventRetentionStrategy eventRetStrat, int numThreads) {
		super(name, taskInstance, eventRetStrat, numThreads);
	}

	@Override
	protected ICommandChainExecutor<P> getInternalExecutor(int numThreads) {
		// The chain passes itself as both of the executor's first two arguments.
		return new MultiThreadCommandChainExecutor<>(this, this, numThreads);
	}
}
