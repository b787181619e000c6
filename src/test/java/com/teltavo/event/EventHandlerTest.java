/*
 * Checks that EventHandler can be queried while another thread broadcasts events. Every broadcast
 * event must be kept.
 */
package com.teltavo.event;

import static org.junit.Assert.assertEquals;

import com.teltavo.command.RecordingCommand;

import org.junit.Test;

public class EventHandlerTest {

	@Test(timeout = 20000)
	public void queriesWhileAnotherThreadBroadcasts() throws InterruptedException {
		final EventHandler<Void> handler = new EventHandler<Void>();
		final EventFactory<Void> factory = new EventFactory<Void>("command", RecordingCommand.TASK);
		Thread broadcaster = new Thread(() -> {
			for (int i = 0; i < 2000; i++) {
				handler.broadcastEvent(factory.getGeneralInfoEvent(null, "event " + i));
			}
		});
		broadcaster.start();
		while (broadcaster.isAlive()) {
			// Each stored event is read while the broadcaster keeps adding new ones; an exception
			// here fails the test.
			for (Event<Void> event : handler.getAllEventsInOrder()) {
				event.getMessage();
			}
			handler.getEventsByPriority(EventPriority.INFO);
			handler.getEventsByType(EventType.GENERAL);
		}
		broadcaster.join();

		assertEquals(2000, handler.getAllEvents().size());
	}
}
