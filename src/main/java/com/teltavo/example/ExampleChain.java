/*
 * Builds a command chain from the command-line arguments and runs it once. Each argument becomes
 * an echo command, and a null command closes the chain. The chain is validated and then executed
 * against one fresh context. The events that context collected are logged, and the boolean result
 * is printed.
 */
package com.teltavo.example;

import com.teltavo.chain.CommandChain;
import com.teltavo.command.CommandContext;
import com.teltavo.command.ICommandContext;
import com.teltavo.event.EventLogger;
import com.teltavo.example.command.EchoCommand;
import com.teltavo.example.command.NullCommand;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskType;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Example that echoes each argument through a chain of {@link EchoCommand}s ending in a
 * {@link NullCommand}, then logs the chain's events.
 */
public final class ExampleChain {
	private static final Logger LOG = Logger.getLogger(ExampleChain.class);

	private ExampleChain() {
		// Protect constructor of utility class
	}

	public static void main(String[] args) {
		// Adds a console appender to the root logger, so that the EventLogger output at the end is
		// visible.
		BasicConfigurator.configure();
		TaskInstance taskInstance = new TaskInstance("example", new TaskType("example"), new DateTime(), "example-1");
		CommandChain<Void> chain = new CommandChain<Void>("example-chain", taskInstance);
		for (int i = 0; i < args.length; i++) {
			// Names are 1-based, so arguments {"a","b"} give commands echo-1 and echo-2.
			chain.addCommand(new EchoCommand("echo-" + (i + 1), taskInstance, args[i]));
		}
		chain.addCommand(new NullCommand("null", taskInstance));

		ICommandContext<Void> context = new CommandContext<Void>();
		chain.validate(context);
		// The same context passes through validate, execute and the logging step, so that it holds
		// every event of this run.
		boolean result = chain.execute(context);
		EventLogger.logEvents(LOG, context.getAllEvents());
		System.out.println("Chain result: " + result);
	}
}
