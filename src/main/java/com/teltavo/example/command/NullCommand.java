/*
 * A command with no validation and no work: executing it only returns true, whatever the context
 * holds, so it always reports success.
 */
package com.teltavo.example.command;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.model.task.TaskInstance;

// Example of a command that does  nothing
public class NullCommand extends AbstractCommand<Void> {
	public NullCommand(String name, TaskInstance taskInstance) {
		super(name, taskInstance);
	}

	@Override
	protected void validateAbstract(ICommandContext<Void> context) {
	}

	@Override
	public boolean executeAbstract(ICommandContext<Void> context) {
		return true;
	}
}
