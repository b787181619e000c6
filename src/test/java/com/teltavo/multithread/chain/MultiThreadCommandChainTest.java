/*
 * Tests MultiThreadCommandChain with two pool threads. PRE_SEQUENTIAL commands run first on the
 * calling thread, PARALLEL commands run on pool threads, and POST_SEQUENTIAL commands run last on
 * the calling thread again. A false result at any stage fails the chain and skips what follows. A
 * plain SEQUENTIAL command is rejected before anything runs.
 */
package com.teltavo.multithread.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.teltavo.command.CommandContext;
import com.teltavo.command.ICommandContext;
import com.teltavo.command.RecordingCommand;
import com.teltavo.command.multithread.MultiThreadExecutionCommandType;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.EventType;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MultiThreadCommandChainTest {

	/**
	 * Synchronized, because parallel commands add to it from pool threads.
	 */
	private final List<String> runOrder = Collections.synchronizedList(Lists.<String>newArrayList());
	private final ICommandContext<Void> context = new CommandContext<Void>();
	private final MultiThreadCommandChain<Void> chain = new MultiThreadCommandChain<Void>("chain", RecordingCommand.TASK, EventRetentionStrategy.RETAIN, 2);

	/**
	 * Creates a command of the given type, appends it to this test's chain and returns it for
	 * later thread checks.
	 */
	private RecordingCommand add(String name, MultiThreadExecutionCommandType type, boolean result) {
		RecordingCommand command = new RecordingCommand(name, type, runOrder, result);
		chain.addCommand(command);
		return command;
	}

	@Test
	public void runsPreThenParallelOnPoolThenPost() {
		RecordingCommand pre = add("pre", MultiThreadExecutionCommandType.PRE_SEQUENTIAL, true);
		RecordingCommand first = add("parallel-1", MultiThreadExecutionCommandType.PARALLEL, true);
		RecordingCommand second = add("parallel-2", MultiThreadExecutionCommandType.PARALLEL, true);
		RecordingCommand post = add("post", MultiThreadExecutionCommandType.POST_SEQUENTIAL, true);

		assertTrue(chain.execute(context));

		// Only the ends are fixed; the two parallel commands may finish in either order.
		assertEquals(4, runOrder.size());
		assertEquals("pre", runOrder.get(0));
		assertEquals("post", runOrder.get(3));
		assertEquals(Thread.currentThread().getName(), pre.getThreadName());
		// Parallel commands run on pool threads named process- followed by a number.
		assertTrue(first.getThreadName().matches("process-\\d+"));
		assertTrue(second.getThreadName().matches("process-\\d+"));
		assertEquals(Thread.currentThread().getName(), post.getThreadName());
		// Each of the four commands reports one progress event, whichever thread ran it.
		assertEquals(4, context.getEventsByType(EventType.CHAIN_PROGRESS).size());
		assertEquals(1, context.getEventsByType(EventType.CHAIN_COMPLETED).size());
	}

	@Test
	public void failingParallelCommandSkipsPostCommands() {
		add("parallel", MultiThreadExecutionCommandType.PARALLEL, false);
		add("post", MultiThreadExecutionCommandType.POST_SEQUENTIAL, true);

		assertFalse(chain.execute(context));

		// A false result from the parallel stage keeps post from running and withholds COMPLETED.
		assertEquals(Lists.newArrayList("parallel"), runOrder);
		assertTrue(context.getEventsByType(EventType.CHAIN_COMPLETED).isEmpty());
	}

	@Test
	public void failingPreCommandFailsTheChain() {
		add("pre", MultiThreadExecutionCommandType.PRE_SEQUENTIAL, false);
		add("post", MultiThreadExecutionCommandType.POST_SEQUENTIAL, true);

		assertFalse(chain.execute(context));

		// A false result from the pre stage skips every later stage.
		assertEquals(Lists.newArrayList("pre"), runOrder);
	}

	@Test
	public void sequentialCommandIsRejected() {
		add("sequential", MultiThreadExecutionCommandType.SEQUENTIAL, true);

		// A SEQUENTIAL command makes execute throw IllegalArgumentException before any command
		// runs.
		assertThrows(IllegalArgumentException.class, () -> chain.execute(context));
		assertTrue(runOrder.isEmpty());
	}
}
