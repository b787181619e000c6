/*
 * Orders events by their timestamps, earliest first, using Joda's DateTimeComparator; EventHandler
 * uses it to sort stored events.
 */
package com.teltavo.event;

import java.util.Comparator;

import org.joda.time.DateTimeComparator;

public class EventTimeComparator<P> implements Comparator<Event<P>> {
	private final DateTimeComparator cmp = DateTimeComparator.getInstance();

	@Override
	public int compare(Event<P> a, Event<P> b) {
		return this.cmp.compare(a.getDateTime(), b.getDateTime());
	}
}
