package com.teltavo.chain.observer;

import com.teltavo.command.ICommand;

/**
 * Class to define external listener interface that can optionally be used by
 * Chains.
 */
public interface IChainExecutionObserver<P> {
	/** Interface to communicate current ICommand execution progress. */
	public void updateChainProgress(ICommand<P> command);

	/** Interface to communicate the failure encountered. */
	public void broadcastFailureEvent(ICommand<P> command);
}
