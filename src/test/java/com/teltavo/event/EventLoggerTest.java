/*
 * Tests EventLogger and the fromName lookups on EventType and EventPriority. An appender collects
 * the log4j events, which are checked for level, order, message format, and for DEBUG events being
 * left out.
 */
package com.teltavo.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.teltavo.command.RecordingCommand;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class EventLoggerTest {

	@Test
	public void logsAtEventPriorityAndSkipsDebug() {
		final List<LoggingEvent> logged = Lists.newArrayList();
		Logger log = Logger.getLogger(EventLoggerTest.class);
		// Level ALL means the logger filters nothing, so any missing event was skipped by
		// EventLogger itself.
		log.setLevel(Level.ALL);
		// Additivity off keeps the test's output away from parent appenders.
		log.setAdditivity(false);
		log.addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				logged.add(event);
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		});
		EventFactory<Void> factory = new EventFactory<Void>("command", RecordingCommand.TASK);

		EventLogger.logEvents(log, Lists.newArrayList(factory.getGeneralErrorEvent(null, "error"),
				factory.getGeneralWarningEvent(null, "warning"), factory.getGeneralInfoEvent(null, "info"),
				factory.getGeneralDebugEvent(null, "debug")));

		// Four events go in, but only three are logged, because the DEBUG event is skipped even at
		// level ALL.
		assertEquals(3, logged.size());
		assertEquals(Level.ERROR, logged.get(0).getLevel());
		assertEquals(Level.WARN, logged.get(1).getLevel());
		assertEquals(Level.INFO, logged.get(2).getLevel());
		// The message gives the event type, then the task name and command name, then the text.
		assertEquals("GENERAL EVENT -- Task:task  Command:command -> info", logged.get(2).getMessage());
	}

	@Test
	public void fromNameIgnoresCaseAndReturnsNullForUnknownNames() {
		// Name lookup ignores case; an unknown name or null returns null.
		assertSame(EventType.CHAIN_STARTED, EventType.fromName("chain_started"));
		assertSame(EventPriority.WARNING, EventPriority.fromName("Warning"));
		assertNull(EventType.fromName("unknown"));
		assertNull(EventPriority.fromName(null));
	}
}
