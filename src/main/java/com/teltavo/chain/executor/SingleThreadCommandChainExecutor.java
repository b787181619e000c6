/*
 * Runs a chain's commands one at a time on the caller's thread, in getCommands order, stopping at
 * the first that returns false or finds the chain cancelled.
 */
package com.teltavo.chain.executor;

import com.teltavo.chain.ICommandChain;
import com.teltavo.chain.observer.IChainExecutionObserver;
import com.teltavo.command.ICommand;
import com.teltavo.command.ICommandContext;

import org.apache.log4j.Logger;

public class SingleThreadCommandChainExecutor<P> extends AbstractCommandChainExecutor<P> {
	private static final Logger LOG = Logger.getLogger(SingleThreadCommandChainExecutor.class);
	
	public SingleThreadCommandChainExecutor(ICommandChain<P> commandChain, IChainExecutionObserver<P> chainExecutionObserver) {
		super(commandChain, chainExecutionObserver);
	}
	
	@Override
	public boolean executeChain(ICommandContext<P> context) {
		LOG.trace(String.format("%s chain execute as single thread", this.commandChain.getName()));
		// An empty chain has nothing that can fail, so it succeeds.
		boolean result = true;
		for(ICommand<P> command: this.commandChain.getCommands()) {
			result = executeCommandOnCurrentThread(context, command);
			if (!result) {
				break;
			}
		}
		return result;
	}

	@Override
	public boolean usesExplodedChain() {
		return true;
	}	
}
