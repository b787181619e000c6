/*
 * Holds what a run of commands shares: a key/value map exposed through the Map interface, a list
 * of events without duplicates, and one overall status. Events arrive through addEvents, and every
 * query sorts the stored list by time before it filters a copy. The event methods and setStatus
 * synchronize on the context; the map methods and getStatus do not.
 */
package com.teltavo.command;

import com.teltavo.event.Event;
import com.teltavo.event.EventHandler;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventTimeComparator;
import com.teltavo.event.EventType;
import com.teltavo.event.util.CompressingListProxyFactory;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandContext<P> implements ICommandContext<P> {

	private final List<Event<P>> eventList;
	private final Map<String, Object> globalMap = Maps.newHashMap();
	/**
	 * Starts as UNKNOWN; setStatus decides how it may change.
	 */
	private Status status;

	public CommandContext() {
		CompressingListProxyFactory<P> proxyFactory = new CompressingListProxyFactory<P>();
		// The event list is wrapped by a compressing proxy with the same limit as an EventHandler's.
		eventList = proxyFactory.getListProxy(new LinkedList<Event<P>>(), EventHandler.EVENT_LIST_COMPRESSION_TRIGGER);
		status = Status.UNKNOWN;
	}

	@Override
	public synchronized void setStatus(Status newStatus) {
		// A null status fails here with NullPointerException before the state is touched.
		Preconditions.checkNotNull(newStatus);
		// The first real status replaces UNKNOWN, and after that only FAILURE can change it, and
		// FAILURE then stays. Example: UNKNOWN then SUCCESS gives SUCCESS, then FAILURE gives
		// FAILURE, and a later SUCCESS leaves FAILURE. Setting UNKNOWN first leaves UNKNOWN, so a
		// later call still sets the status.
		if (Status.UNKNOWN.equals(status)) {
			status = newStatus;
		} else if (Status.FAILURE.equals(status) || Status.FAILURE.equals(newStatus)) {
			status = Status.FAILURE;
		}
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public void clear() {
		// Empties only the shared map; stored events and status are kept.
		globalMap.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return globalMap.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return globalMap.containsValue(value);
	}

	@Override
	public Set<Entry<String, Object>> entrySet() {
		// The returned views are read-only, so removing through entrySet, keySet or values throws
		// UnsupportedOperationException; use remove on the context instead.
		return Collections.unmodifiableSet(globalMap.entrySet());
	}

	@Override
	public Object get(Object key) {
		return globalMap.get(key);
	}

	@Override
	public boolean isEmpty() {
		return globalMap.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		return Collections.unmodifiableSet(globalMap.keySet());
	}

	@Override
	public Object put(String key, Object value) {
		return globalMap.put(key, value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		globalMap.putAll(m);
	}

	@Override
	public Object remove(Object key) {
		return globalMap.remove(key);
	}

	@Override
	public int size() {
		return globalMap.size();
	}

	@Override
	public Collection<Object> values() {
		return Collections.unmodifiableCollection(globalMap.values());
	}

	@Override
	public void addEvents(List<Event<P>> events) {
        // Synchronizing keeps the contains-then-add pair atomic when several commands propagate
        // events at once.
        synchronized(this) {
            for (Event<P> event : events) {
                // Skips events already stored by equals, so adding the same events twice stores
                // them once; each check scans the whole list.
                if (!eventList.contains(event)) {
                    eventList.add(event);
                }
            }
        }
	}

	@Override
	public synchronized void clearAllEvents() {
		eventList.clear();
	}

	@Override
	public synchronized List<Event<P>> getAllEvents() {
		// Sorts the stored list in place by event time each call, so every filtered query below
		// also returns events in time order; callers get a copy, so later additions do not disturb
		// their iteration.
		Collections.sort(this.eventList, new EventTimeComparator());
		return Collections.unmodifiableList(Lists.newArrayList(eventList));
	}

	@Override
	public List<Event<P>> getEventsByCommandName(final String commandName) {
		Predicate<Event<P>> p = new Predicate<Event<P>>() {

			@Override
			public boolean apply(Event<P> e) {
				// An event with a null command name throws NullPointerException here.
				return e.getCommandName().equals(commandName);
			}
		};
		// Filters the time-sorted copy, so results keep time order and come back as a new
		// modifiable list, unlike getAllEvents.
		return Lists.newArrayList(Iterables.filter(getAllEvents(), p));
	}

	@Override
	public List<Event<P>> getEventsByPriority(final EventPriority priority) {
		Predicate<Event<P>> p = new Predicate<Event<P>>() {

			@Override
			public boolean apply(Event<P> e) {
				return e.getPriority().equals(priority);
			}
		};
		return Lists.newArrayList(Iterables.filter(getAllEvents(), p));
	}

	@Override
	public List<Event<P>> getEventsByType(final EventType type) {
		Predicate<Event<P>> p = new Predicate<Event<P>>() {

			@Override
			public boolean apply(Event<P> e) {
				return e.getType().equals(type);
			}
		};
		return Lists.newArrayList(Iterables.filter(getAllEvents(), p));
	}

	@Override
	public List<Event<P>> getEventsByTypeAndPriority(final EventType type, final EventPriority priority) {
		Predicate<Event<P>> p = new Predicate<Event<P>>() {

			@Override
			public boolean apply(Event<P> e) {
				// Both type and priority must match; as above, a null type on an event throws
				// NullPointerException.
				return e.getType().equals(type) && e.getPriority().equals(priority);
			}
		};
		return Lists.newArrayList(Iterables.filter(getAllEvents(), p));
	}

}
