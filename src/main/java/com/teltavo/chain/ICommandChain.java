package com.teltavo.chain;

import com.teltavo.command.ICommand;

import java.util.List;

public interface ICommandChain<P> extends ICommand<P> {


	/**
	 * Returns the entire list of {@link ICommand} instances associated with this chain.
	 * @return A List of {@link ICommand} instances.
	 */
	List<ICommand<P>> getCommands();

	/**
	 * Adds a command to the chain
	 * @param command
	 */
	void addCommand(ICommand<P> command);

	/**
	 * Removes the command denoted by name from the chain
	 * @param name
	 */
	void removeCommand(String name);

	/**
	 * Removes all commands from this chain
	 */
	void clearCommands();


	/**
	 * This method exposes the ability to reset locked/transient state when the validate and execute processing has
	 * completed
	 */
	void reset();



}
