/*
 * Tests a single-threaded CommandChain through its results, the commands' run order and the events
 * left in a context or passed to an observer. The tests cover running in order with a nested
 * chain, stopping on a false result, cancelling, an empty chain, locking structure after execute
 * until reset, and retention strategies that keep no events. Each command records its name in the
 * shared runOrder list.
 */
package com.teltavo.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.teltavo.command.CommandContext;
import com.teltavo.command.ICommandContext;
import com.teltavo.command.RecordingCommand;
import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.EventType;
import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Test;

public class CommandChainTest {

	/**
	 * JUnit creates a new instance for each test method, so these three fields start empty in
	 * every test.
	 */
	private final List<String> runOrder = Lists.newArrayList();
	private final List<Event<Void>> observed = Lists.newArrayList();
	private final ICommandContext<Void> context = new CommandContext<Void>();

	/**
	 * Reduces events to their types, so that whole event sequences can be compared with a list of
	 * types.
	 */
	private static List<EventType> types(List<Event<Void>> events) {
		List<EventType> types = Lists.newArrayList();
		for (Event<Void> event : events) {
			types.add(event.getType());
		}
		return types;
	}

	/**
	 * Checks that the context holds exactly total progress events, numbered 1 to total in order,
	 * each carrying total; for total 3 that is 1/3, 2/3, 3/3.
	 */
	private static void assertProgress(ICommandContext<Void> context, int total) {
		List<Event<Void>> progress = context.getEventsByType(EventType.CHAIN_PROGRESS);
		assertEquals(total, progress.size());
		for (int i = 0; i < total; i++) {
			assertEquals(i + 1, progress.get(i).getCurrentIteration());
			assertEquals(total, progress.get(i).getTotalIterations());
		}
	}

	@Test
	public void runsCommandsInOrderAndReportsProgress() {
		CommandChain<Void> chain = new CommandChain<Void>("chain", RecordingCommand.TASK);
		chain.addObserver(observed::add);
		chain.addCommand(new RecordingCommand("a", runOrder, true));
		CommandChain<Void> nested = new CommandChain<Void>("nested", RecordingCommand.TASK);
		nested.addCommand(new RecordingCommand("b", runOrder, true));
		nested.addCommand(new RecordingCommand("c", runOrder, true));
		// The nested chain is added as a single command, yet its two commands run as part of the
		// outer chain.
		chain.addCommand(nested);

		chain.validate(context);
		assertTrue(chain.execute(context));

		assertEquals(Lists.newArrayList("a", "b", "c"), runOrder);
		// Two items were added, but getCommands reports three, so b and c of the nested chain are
		// counted one by one.
		assertEquals(3, chain.getCommands().size());
		// The nested chain adds no STARTED or COMPLETED of its own: there is one start, one
		// progress event per leaf command, and one completion.
		List<EventType> expected = Lists.newArrayList(EventType.CHAIN_STARTED, EventType.CHAIN_PROGRESS,
				EventType.CHAIN_PROGRESS, EventType.CHAIN_PROGRESS, EventType.CHAIN_COMPLETED);
		assertEquals(expected, types(context.getAllEvents()));
		// The observer receives the same sequence that the context stores.
		assertEquals(expected, types(observed));
		assertProgress(context, 3);
	}

	@Test
	public void commandReturningFalseStopsTheChain() {
		CommandChain<Void> chain = new CommandChain<Void>("chain", RecordingCommand.TASK);
		chain.addCommand(new RecordingCommand("a", runOrder, false));
		chain.addCommand(new RecordingCommand("b", runOrder, true));

		assertFalse(chain.execute(context));

		assertEquals(Lists.newArrayList("a"), runOrder);
		List<Event<Void>> warnings = context.getEventsByTypeAndPriority(EventType.CHAIN_GENERAL, EventPriority.WARNING);
		assertEquals(1, warnings.size());
		// The single warning names the command that failed.
		assertTrue(warnings.get(0).getMessage().contains("command:a returned FALSE"));
		assertTrue(context.getEventsByType(EventType.CHAIN_COMPLETED).isEmpty());

		// A second chain on its own context checks that a failure in the last command also
		// withholds COMPLETED, with no events left over from the first run.
		CommandChain<Void> lastFails = new CommandChain<Void>("last", RecordingCommand.TASK);
		lastFails.addCommand(new RecordingCommand("c", runOrder, false));
		ICommandContext<Void> lastContext = new CommandContext<Void>();
		assertFalse(lastFails.execute(lastContext));
		assertTrue(lastContext.getEventsByType(EventType.CHAIN_COMPLETED).isEmpty());
	}

	@Test
	public void cancelStopsTheChainAndCancelsChildren() {
		final CommandChain<Void> chain = new CommandChain<Void>("chain", RecordingCommand.TASK);
		chain.addObserver(observed::add);
		chain.addCommand(new RecordingCommand("a", runOrder, true) {
			@Override
			protected boolean executeAbstract(ICommandContext<Void> context) {
				// The chain is cancelled while a is running; a still records itself and returns
				// true, so only the cancellation stops b.
				chain.cancel();
				return super.executeAbstract(context);
			}
		});
		RecordingCommand second = new RecordingCommand("b", runOrder, true);
		chain.addCommand(second);

		assertFalse(chain.execute(context));

		assertEquals(Lists.newArrayList("a"), runOrder);
		// The command that never ran is still marked cancelled.
		assertTrue(second.isCancelled());
		assertTrue(types(observed).contains(EventType.CHAIN_CANCEL));
		assertEquals(1, context.getEventsByType(EventType.CHAIN_CANCEL).size());
		assertTrue(context.getEventsByType(EventType.CHAIN_COMPLETED).isEmpty());
	}

	@Test
	public void chainCancelledDuringItsLastCommandDoesNotFinish() {
		final CommandChain<Void> chain = new CommandChain<Void>("chain", RecordingCommand.TASK);
		chain.addCommand(new RecordingCommand("a", runOrder, true) {
			@Override
			protected boolean executeAbstract(ICommandContext<Void> context) {
				chain.cancel();
				return super.executeAbstract(context);
			}
		});

		chain.execute(context);

		// With no command left to skip, the cancellation alone prevents completion.
		assertTrue(context.getEventsByType(EventType.CHAIN_COMPLETED).isEmpty());
	}

	@Test
	public void emptyChainSucceeds() {
		CommandChain<Void> chain = new CommandChain<Void>("chain", RecordingCommand.TASK);

		assertTrue(chain.execute(context));
		// With no commands, execute returns true and still reports completion once.
		assertEquals(1, context.getEventsByType(EventType.CHAIN_COMPLETED).size());
	}

	@Test
	public void structuralChangesAfterExecuteThrowUntilReset() {
		CommandChain<Void> chain = new CommandChain<Void>("chain", RecordingCommand.TASK);
		chain.addCommand(new RecordingCommand("a", runOrder, true));
		chain.addCommand(new RecordingCommand("b", runOrder, true));
		chain.execute(context);

		// After execute, adding, removing or clearing commands throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> chain.addCommand(new RecordingCommand("c", runOrder, true)));
		assertThrows(IllegalStateException.class, () -> chain.removeCommand("a"));
		assertThrows(IllegalStateException.class, () -> chain.clearCommands());

		// reset makes the chain runnable again; a new context keeps the rerun's events apart from
		// the first run's.
		chain.reset();
		ICommandContext<Void> rerun = new CommandContext<Void>();
		assertTrue(chain.execute(rerun));
		assertProgress(rerun, 2);
		assertEquals(1, rerun.getEventsByType(EventType.CHAIN_COMPLETED).size());
		// A second reset also allows structural changes again; removing a leaves one command.
		chain.reset();
		chain.removeCommand("a");
		assertEquals(1, chain.getCommands().size());
	}

	@Test
	public void logAndIgnoreRetentionStoreAndNotifyNothing() {
		// Both strategies run in one test and share the runOrder, context and observed fields, so
		// the final checks cover both runs.
		for (EventRetentionStrategy strategy : new EventRetentionStrategy[] { EventRetentionStrategy.LOG, EventRetentionStrategy.IGNORE }) {
			CommandChain<Void> chain = new CommandChain<Void>("chain", RecordingCommand.TASK, strategy);
			chain.addObserver(observed::add);
			RecordingCommand command = new RecordingCommand("a", runOrder, true);
			chain.addCommand(command);

			assertTrue(chain.execute(context));
			// The command adopts the chain's retention strategy.
			assertEquals(strategy, command.getEventRetentionStrategy());
		}
		assertEquals(Lists.newArrayList("a", "a"), runOrder);
		// Under LOG and IGNORE, nothing is stored in the context and nothing reaches the observer.
		assertTrue(context.getAllEvents().isEmpty());
		assertTrue(observed.isEmpty());
	}
}
