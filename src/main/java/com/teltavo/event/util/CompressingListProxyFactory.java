package com.teltavo.event.util;

import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/***
 * Factory class to generate proxies of Java Lists that will compress the list if it is full and 
 * you are adding a new Event.
 * @param <P>
 */
public class CompressingListProxyFactory<P> {
	private static final Logger LOG = Logger.getLogger(CompressingListProxyFactory.class);
	
	/**
	 * Proxy for using with the List class.
	 * This class will check the size of the list being proxied against the compression
	 * point, and will compress the list if the list size is >= the compression point. 
	 */
	private class CompressingListProxy<T> implements InvocationHandler {
		private final List<Event<T>> underlyingList;
		private final int compressionPoint;
		private EventPriority highestPriorityEvicted = null;
		
		CompressingListProxy(List<Event<T>> list, int compressionPoint) {
			this.underlyingList = list;
			this.compressionPoint = compressionPoint;
		}
		
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String methodName = method.getName();
			try {
				if("add".equals(methodName)) {
					return addEvent(method, args);
					
				} else if("addAll".equals(methodName)) {
					return addAllEvents(args);
					
				} else {
					// This is not add() or addAll()...call through to the underlying list
					// and return whatever it returns
					return method.invoke(underlyingList, args);
				}
			} catch (InvocationTargetException e) {
				// Callers get the underlying list's own exception, not the reflective wrapper
				throw e.getCause();
			}
		}

		private Object addAllEvents(Object[] args) throws Throwable {
			// add each of the specified events to the list one at a time so that 
			// if the list is full, we will compress the list on each call
			// OBVIOUSLY if someone calls addAll() with a ton of events what we THINK is in the list here
			// will not actually get compressed if we added all the events directly to the list
			// The collection is the last argument of both addAll(Collection) and addAll(int, Collection).
			@SuppressWarnings("unchecked")
			Collection<Event<P>> eventsToAdd = (Collection<Event<P>>)args[args.length - 1];
			if (args.length == 1) {
				// The real add is looked up on the underlying list's class, so each element goes
				// through addEvent and is compressed and filtered one at a time.
				Method realAddMethod = getRealAddMethod();
				for(Event<P> event : eventsToAdd) {
					addEvent(realAddMethod, new Object[] {event});
				}
			} else {
				// The indexed overload inserts the events in order from its index on; a dropped
				// event takes no place.
				Method realIndexedAddMethod = underlyingList.getClass().getMethod("add", int.class, Object.class);
				int index = (Integer)args[0];
				for(Event<P> event : eventsToAdd) {
					addEvent(realIndexedAddMethod, new Object[] {index, event});
					if (index < underlyingList.size() && underlyingList.get(index) == event) {
						index++;
					}
				}
			}

			// The result is always TRUE, even when some events were dropped by the compression
			// rules.
			return Boolean.TRUE;
		}

		/**
		 * Get the add(T) method from the list class we are proxying.
		 * @return
		 * @throws NoSuchMethodException
		 */
		private Method getRealAddMethod() throws NoSuchMethodException {
			return underlyingList.getClass().getMethod("add", Object.class);
		}

		/**
		 * Add an event to the underlying list if eligible based on compression logic
		 * @param realAddMethod
		 * @param args
		 * @return
		 * @throws Throwable
		 */
		private Object addEvent(Method realAddMethod, Object[] args)
				throws Throwable {
			// TRUE is returned even when the event is not added, so callers cannot tell that an
			// event was dropped.
			Object ret = Boolean.TRUE;
			
			// The event is the last argument of both add(E) and add(int, E).
			@SuppressWarnings("unchecked")
			Event<P> eventToAdd = (Event<P>)args[args.length - 1];
			
			EventPriority eventPriority = eventToAdd.getPriority();
			LOG.trace("Event to add has priority " + eventPriority.name());
			// The size is checked twice: compression may evict nothing (or only priorities the new
			// event does not outrank), so the second check decides whether there is now room.
			if (listSizeTriggersCompression()) {
				LOG.debug("List is full...thinking about compressing");
				compressList(eventPriority);
			}
			
			if (listSizeTriggersCompression()) {
				// We still don't have room in the list. Don't add it 
				LOG.trace("List is full...not adding event at priority " + eventPriority.name());
			} else if (okToAddEventAtPriority(eventPriority)) {
				LOG.trace("List has room...adding the event to underlyingList");
				ret = realAddMethod.invoke(underlyingList, args);
			} else {
				LOG.debug("Already evicted events at priority " + eventPriority.name() + ", so not adding any more");
			}
			return ret;
		}

		private boolean okToAddEventAtPriority(EventPriority prio) {
			// An event is accepted only if its priority is above the highest priority evicted so
			// far; once WARNING events have been evicted, later INFO and WARNING events are
			// dropped even when there is room.
			return highestPriorityEvicted == null || highestPriorityEvicted.isLessThan(prio);
		}


		/**
		 * If list compression is needed:
		 * check if there are more to evict and evict the next set if so
		 * @param prioToAdd
		 */
		private void compressList(EventPriority prioToAdd) {
			if (!listShouldBeCompressed(prioToAdd)) {
				return;
			} else {
				// If we have not evicted any lower priority items yet, start with INFO...
				// Otherwise pick the lowest priority that is still evictable
				EventPriority nextPriorityToEvict = evictablePriorityAbove(highestPriorityEvicted);

				boolean done = false;
				while (!done) {
					if (nextPriorityToEvict != null) {
						LOG.debug("Compressing list...removing items at EventPriority " + nextPriorityToEvict.name());
						if (evictEventsAtPriority(nextPriorityToEvict)) {
							// done if we actually evicted some events at the current priority
							done = true;
							highestPriorityEvicted = nextPriorityToEvict;
						} else {
							// If no events exist at this priority, the next one up is tried, but
							// only while it is still below the incoming event's priority; a null
							// next priority also ends the loop.
							nextPriorityToEvict = evictablePriorityAbove(nextPriorityToEvict);
							// keep trying the next priority only while it is lower than the
							// priority of the event being added
							if (!isFirstPriorityLower(nextPriorityToEvict, prioToAdd)) {
								done = true;
							}
						}
					} else {
						// if the next priority to evict is null, we have already evicted all
						// evictable items and there is nothing to evict
						LOG.debug("We have already evicted all evictable priorities (lower than ERROR)...nothing to do");
						done = true;
					}
				}
			}
		}

		/**
		 * Should the list be compressed to make room for an event at the given priority,
		 * considering the highest priority evicted so far?
		 * @return
		 */
		private boolean listShouldBeCompressed(EventPriority prioToAdd) {
			boolean shouldCompress = false;
			
			
			// Compression happens only when the incoming event outranks a priority not yet
			// evicted; the branches imply the ascending order INFO, WARNING, DEBUG, ERROR, and any
			// other priority never triggers it.
			if (prioToAdd == EventPriority.WARNING && highestPriorityEvicted == null) {
				shouldCompress = true;
			} else if (prioToAdd == EventPriority.DEBUG && (highestPriorityEvicted == null || highestPriorityEvicted == EventPriority.INFO)) {
				shouldCompress = true;
			} else if (prioToAdd == EventPriority.ERROR && (highestPriorityEvicted == null || highestPriorityEvicted == EventPriority.INFO || highestPriorityEvicted == EventPriority.WARNING)) {
				shouldCompress = true;
			}
			
			LOG.debug("Adding priority " + prioToAdd.name() + " and highestEvicted is " + (highestPriorityEvicted == null ? "none" : highestPriorityEvicted.name())
					+ "...we will" + (shouldCompress ? " " : " not ") + "compress");
			return shouldCompress;
		}
		
		// If no priority has been removed yet, return INFO, otherwise return the next evictable EventPriority
		// in the order INFO, WARNING, DEBUG. Will return null for DEBUG and any other priority.
		private EventPriority evictablePriorityAbove(EventPriority prio) {
			// ERROR and DEBUG (and any other value) have nothing evictable above them, so null is
			// returned and compression stops.
			EventPriority above = null;
			if (prio == null) {
				above = EventPriority.INFO;
			} else if (prio == EventPriority.INFO) {
				above = EventPriority.WARNING;
			} else if (prio == EventPriority.WARNING) {
				above = EventPriority.DEBUG;
			}
			return above;
		}
		
		/**
		 * Evict all the events from the list that match the given priority.
		 * 
		 * @param prio
		 * @return true if events were removed from the list, false if none were removed
		 */
		private boolean evictEventsAtPriority(EventPriority prio) {
			int numberEvicted = 0;
			Iterator<Event<T>> iter = this.underlyingList.iterator();
			while (iter.hasNext()) {
				Event<T> event = iter.next();
				if (event.getPriority() == prio) {
					iter.remove();
					numberEvicted++;
				}
			}
			
			if (numberEvicted > 0) {
				LOG.debug("Evicted " + numberEvicted + " events at priority " + prio.name() + " from the list");
				// Recording the eviction here means okToAddEventAtPriority rejects further events
				// at this priority or lower from now on.
				highestPriorityEvicted = prio;
				LOG.debug("Highest evicted priority is now " + prio.name());
			} else {
				LOG.debug("Could not find any events at priority " + prio.name() + " to evict from the list");
			}
			return numberEvicted > 0;
		}

		/***
		 * Returns true if the first EventPriority is lower than the second EventPriority
		 * Null for either priority will return false
		 * @param first
		 * @param second
		 * @return
		 */
		private boolean isFirstPriorityLower(EventPriority first, EventPriority second) {
			if (first != null && second != null) {
				return first.isLessThan(second);
			} else {
				return false;
			}
		}

		private boolean listSizeTriggersCompression() {
			return underlyingList.size() >= compressionPoint;
		}
	}
	
	
	/**
	 * Get a proxy for the specified list. This list has special logic during add/addAll to determine whether
	 * to add an item based on the size of the list and EventPriority of the item. 
	 * 
	 * All other operations are passed directly to the underlying list.
	 * 
	 * @param underlyingList
	 * @param compressionPoint >1
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Event<P>> getListProxy(List<Event<P>> underlyingList, int compressionPoint) {
		// compressionPoint must be at least 2; compression starts when size() reaches it, e.g.
		// with 100, the 101st add finds 100 elements and may evict.
		Preconditions.checkArgument(compressionPoint > 1, "compressionPoint value must be > 1");
		// Only the List interface is proxied, so the result can be cast only to List, not to the
		// underlying list's concrete class.
		return (List<Event<P>>) Proxy.newProxyInstance(CompressingListProxyFactory.class.getClassLoader(), new Class[] { List.class }, 
				new CompressingListProxy<P>(underlyingList, compressionPoint));
	}
}
