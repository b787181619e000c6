/*
 * Runs a chain's commands and says whether nested chains get flattened.
 */
package com.teltavo.chain.executor;

import com.teltavo.command.ICommandContext;

public interface ICommandChainExecutor<P> {

	boolean executeChain(ICommandContext<P> context);
	
	boolean usesExplodedChain();
}
