/*
 * Tests the list proxy, which holds at most a given number of events and sorts out what to keep by
 * priority. Extra INFO events give way to a higher priority. A full list with nothing to evict
 * drops the new event. The proxy must still support adding from any collection and at an index.
 */
package com.teltavo.event.util;

import static org.junit.Assert.assertEquals;

import com.teltavo.event.Event;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventPriority;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class CompressingListProxyFactoryTest {

	private final EventFactory<Void> factory = new EventFactory<Void>();
	/**
	 * Capacity 3 over a LinkedList, created again for each test.
	 */
	private final List<Event<Void>> list = new CompressingListProxyFactory<Void>().getListProxy(new LinkedList<Event<Void>>(), 3);

	private static List<EventPriority> priorities(List<Event<Void>> events) {
		List<EventPriority> priorities = Lists.newArrayList();
		for (Event<Void> event : events) {
			priorities.add(event.getPriority());
		}
		return priorities;
	}

	@Test
	public void higherPriorityEvictsInfoAndLaterInfoIsDropped() {
		list.addAll(Lists.newArrayList(factory.getGeneralInfoEvent(null, "1"), factory.getGeneralInfoEvent(null, "2"),
				factory.getGeneralInfoEvent(null, "3")));
		assertEquals(3, list.size());

		// A WARNING added to a full list of three INFO events removes all three of them, not just
		// one.
		list.add(factory.getGeneralWarningEvent(null, "warning"));
		assertEquals(Lists.newArrayList(EventPriority.WARNING), priorities(list));

		// After that eviction, a new INFO event is dropped even though the list holds one event of
		// three.
		list.add(factory.getGeneralInfoEvent(null, "dropped"));
		assertEquals(Lists.newArrayList(EventPriority.WARNING), priorities(list));

		list.add(factory.getGeneralErrorEvent(null, "error"));
		// An ERROR is appended after the WARNING.
		assertEquals(Lists.newArrayList(EventPriority.WARNING, EventPriority.ERROR), priorities(list));
	}

	@Test
	public void addsFromAnyCollectionAndAtAnIndex() {
		Event<Void> first = factory.getGeneralInfoEvent(null, "first");
		Event<Void> second = factory.getGeneralInfoEvent(null, "second");
		Event<Void> third = factory.getGeneralInfoEvent(null, "third");

		// The argument is a Set, not a List, so any collection must be accepted.
		list.addAll(ImmutableSet.of(third));
		list.add(0, first);
		list.addAll(1, ImmutableSet.of(second));

		assertEquals(Lists.newArrayList(first, second, third), list);
	}

	@Test
	public void fullListWithNothingEvictableDropsTheNewEvent() {
		for (int i = 0; i < 4; i++) {
			list.add(factory.getGeneralErrorEvent(null, "error " + i));
		}
		assertEquals(3, list.size());
		// With three ERROR events already held, the fourth is dropped and the list keeps errors 0
		// to 2.
		assertEquals("error 2", list.get(2).getMessage());
	}
}
