/*
 * A command that, when executed, prints its stored message to standard output and reports success;
 * validation does nothing, so no context is checked first.
 */
package com.teltavo.example.command;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.model.task.TaskInstance;

public class EchoCommand extends AbstractCommand<Void> {
	/**
	 * Set once by the constructor and printed as-is, so a null message prints the text null.
	 */
	String msg;
                                                
	public EchoCommand(String name, TaskInstance taskInstance, String msg) {
		super(name, taskInstance);
		this.msg = msg;
	}
                                                      
	@Override
	protected void validateAbstract(ICommandContext<Void> context) {
	}
                                                            
	@Override
	public boolean executeAbstract(ICommandContext<Void> context) {
		System.out.println(msg);
		// The result never depends on the context or the message.
		return true;
	}
}
