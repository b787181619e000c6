/*
 * Tests CommandContext. The status may move from UNKNOWN to a first value, and only FAILURE can
 * then replace it. Stored events can be queried by type, priority, command name, or type and
 * priority together. Reads must keep working while another thread adds events.
 */
package com.teltavo.command;

import static org.junit.Assert.assertEquals;

import com.teltavo.command.ICommandContext.Status;
import com.teltavo.event.Event;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventType;
import com.google.common.collect.Lists;

import org.junit.Test;

public class CommandContextTest {

	private final CommandContext<Void> context = new CommandContext<Void>();

	@Test
	public void firstStatusWinsUnlessFailureArrives() {
		assertEquals(Status.UNKNOWN, context.getStatus());
		context.setStatus(Status.SUCCESS);
		// Once a status has been set, a later UNKNOWN leaves it unchanged.
		context.setStatus(Status.UNKNOWN);
		assertEquals(Status.SUCCESS, context.getStatus());
		context.setStatus(Status.FAILURE);
		assertEquals(Status.FAILURE, context.getStatus());
		// FAILURE sticks, and a later SUCCESS does not undo it.
		context.setStatus(Status.SUCCESS);
		assertEquals(Status.FAILURE, context.getStatus());
	}

	@Test
	public void queriesFilterByTypePriorityAndCommandName() {
		EventFactory<Void> first = new EventFactory<Void>("first", RecordingCommand.TASK);
		EventFactory<Void> second = new EventFactory<Void>("second", RecordingCommand.TASK);
		Event<Void> started = first.getStartedInfoEvent(null, "started");
		Event<Void> warning = first.getGeneralWarningEvent(null, "warning");
		Event<Void> error = second.getGeneralErrorEvent(null, "error");
		// started is passed twice, but getAllEvents returns it once, so adding the same event
		// again is ignored.
		context.addEvents(Lists.newArrayList(started, warning, error, started));

		assertEquals(Lists.newArrayList(started, warning, error), context.getAllEvents());
		assertEquals(Lists.newArrayList(warning, error), context.getEventsByType(EventType.GENERAL));
		assertEquals(Lists.newArrayList(started), context.getEventsByPriority(EventPriority.INFO));
		// The command name comes from the factory that made each event.
		assertEquals(Lists.newArrayList(started, warning), context.getEventsByCommandName("first"));
		assertEquals(Lists.newArrayList(error), context.getEventsByTypeAndPriority(EventType.GENERAL, EventPriority.ERROR));
	}

	@Test(timeout = 20000)
	public void queriesWhileAnotherThreadAddsEvents() throws InterruptedException {
		final EventFactory<Void> factory = new EventFactory<Void>("command", RecordingCommand.TASK);
		Thread adder = new Thread(() -> {
			for (int i = 0; i < 2000; i++) {
				context.addEvents(Lists.newArrayList(factory.getGeneralInfoEvent(null, "event " + i)));
			}
		});
		adder.start();
		// Queries run on this thread for as long as the adder is running; any exception here fails
		// the test, and the timeout bounds the loop.
		while (adder.isAlive()) {
			context.getEventsByType(EventType.GENERAL);
		}
		adder.join();

		// All 2000 distinct events are kept.
		assertEquals(2000, context.getAllEvents().size());
	}
}
