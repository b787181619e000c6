/*
 * Writes a list of Void-payload events to the given log4j logger, one line per event, at ERROR,
 * WARN or INFO to match the event's priority.
 */
package com.teltavo.event;

import java.util.List;

import org.apache.log4j.Logger;

public final class EventLogger {

	private EventLogger() {
		// Protect constructor of utility class
	}

	public static void logEvents(Logger log, List<Event<Void>> events) {
		for (Event<Void> event : events) {
			String logString = event.getType().name() + " EVENT -- " + 
					"Task:" + event.getTaskName() + "  " +
					"Command:" + event.getCommandName() + " -> " +
					event.getMessage();
			// DEBUG events match no branch and are skipped; a missing task prints as "Task:null".
			if (event.getPriority().equals(EventPriority.ERROR)) {
				log.error(logString);
			} else if (event.getPriority().equals(EventPriority.WARNING)) {
				log.warn(logString);
			} else if (event.getPriority().equals(EventPriority.INFO)) {
				log.info(logString);
			}
		}
	}

}
