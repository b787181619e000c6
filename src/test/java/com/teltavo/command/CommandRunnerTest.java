/*
 * Tests that CommandRunner runs a command on another thread, can be started only once, and reports
 * the command's outcome through getResult. A false result comes back as false, and an exception is
 * wrapped in an ExecutionException.
 */
package com.teltavo.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

public class CommandRunnerTest {

	@Test(timeout = 10000)
	public void runsCommandInBackgroundOnce() throws InterruptedException {
		List<String> runOrder = Lists.newArrayList();
		RecordingCommand command = new RecordingCommand("a", runOrder, true);
		CommandRunner<Void> runner = new CommandRunner<Void>(command, new CommandContext<Void>());

		runner.run();
		// Polls until the background run finishes; the timeout ends the test if it never does.
		while (!runner.isDone()) {
			Thread.sleep(10);
		}

		assertEquals(Lists.newArrayList("a"), runOrder);
		assertNotEquals(Thread.currentThread().getName(), command.getThreadName());
		assertTrue(runner.isDone());
		// A second run on the same runner throws IllegalStateException.
		assertThrows(IllegalStateException.class, runner::run);
	}

	@Test(timeout = 10000)
	public void surfacesFalseResultAndException() throws Exception {
		CommandRunner<Void> failing = new CommandRunner<Void>(new RecordingCommand("a", Lists.<String>newArrayList(), false), new CommandContext<Void>());
		failing.run();
		assertFalse(failing.getResult());

		// A null runOrder makes executeAbstract throw a NullPointerException at runOrder.add.
		CommandRunner<Void> throwing = new CommandRunner<Void>(new RecordingCommand("b", null, true), new CommandContext<Void>());
		throwing.run();
		ExecutionException e = assertThrows(ExecutionException.class, throwing::getResult);
		// getResult rethrows the command's exception as the cause of an ExecutionException.
		assertTrue(e.getCause() instanceof NullPointerException);
	}
}
