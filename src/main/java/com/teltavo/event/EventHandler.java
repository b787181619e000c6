/*
 * Collects events and passes them to registered observers. addEvent uses the current retention
 * strategy to store an event, log it at a level matching its priority, or drop it; broadcastEvent
 * does the same and then, only under RETAIN, hands the event to every observer in registration
 * order. Events live in a list returned by CompressingListProxyFactory over a LinkedList, and the
 * query methods filter or sort that list. Mutating and querying methods synchronize on the handler
 * instance, while getAllEvents and getObservers return read-only views without locking.
 */
package com.teltavo.event;

import com.teltavo.event.util.CompressingListProxyFactory;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class EventHandler<P> implements IEventObservable<P> {
    // Event list size at which the stored events get compressed
    public static final int EVENT_LIST_COMPRESSION_TRIGGER = 5000;

    private static final Logger LOG = Logger.getLogger(EventHandler.class);

    private final List<Event<P>> eventList;
    private final List<IEventObserver<P>> observers;
    /**
     * Not final and written without the lock, so setEventRetentionStrategy takes effect for every
     * later addEvent or broadcastEvent call.
     */
    private EventRetentionStrategy eventRetStrat;

    public EventHandler(EventRetentionStrategy eventRetStrat) {
        CompressingListProxyFactory<P> proxyFactory = new CompressingListProxyFactory<P>();
        // All reads and writes of stored events go through this proxy, built with the 5000
        // threshold, never through the LinkedList directly.
        this.eventList = proxyFactory.getListProxy(new LinkedList<Event<P>>(), EVENT_LIST_COMPRESSION_TRIGGER);
        this.observers = Lists.newArrayList();
        this.eventRetStrat = eventRetStrat;

        logEventRetentionStrategy();
    }

    public EventHandler() {
        // The default retains events, so no warning is logged at construction.
        this(EventRetentionStrategy.RETAIN);
    }

    private void logEventRetentionStrategy() {
        // Only LOG and IGNORE produce a warning; it is written once here, and
        // setEventRetentionStrategy does not repeat it.
        if (this.eventRetStrat.equals(EventRetentionStrategy.LOG)) {
            LOG.warn("Event retention set to LOG, events will be logged rather than sent, and will not be stored in Context.");
        } else if (this.eventRetStrat.equals(EventRetentionStrategy.IGNORE)) {
            LOG.warn("Event retention set to IGNORE, events will not be sent or stored in Context.");
        }
    }

    @Override
    public EventRetentionStrategy getEventRetentionStrategy() {
        return this.eventRetStrat;
    }

    @Override
    public void setEventRetentionStrategy(EventRetentionStrategy eventRetStrat) {
        this.eventRetStrat = eventRetStrat;
    }

    @Override
    public List<Event<P>> getAllEvents() {
        // Read-only view backed by the stored list, taken without the lock; later additions,
        // clears and the sort in getAllEventsInOrder show through it.
        return Collections.unmodifiableList(this.eventList);
    }

    @Override
    public List<Event<P>> getEventsByPriority(final EventPriority priority) {
        // A null argument throws NullPointerException with this message before the predicate is
        // built.
        Preconditions.checkNotNull(priority, "EventPriority is required");

        Predicate<Event<P>> p = new Predicate<Event<P>>() {
            @Override
            public boolean apply(Event<P> e) {
                return e.getPriority().equals(priority);
            }
        };

        synchronized (this) {
            // Collections2.filter is a lazy view, so the copy made under the lock is what fixes
            // the result; the caller gets a separate mutable list unaffected by later events.
            return Lists.newArrayList(Collections2.filter(this.eventList, p));
        }
    }

    @Override
    public List<Event<P>> getEventsByType(final EventType type) {
        Preconditions.checkNotNull(type, "EventType is required");

        Predicate<Event<P>> p = new Predicate<Event<P>>() {
            @Override
            public boolean apply(Event<P> e) {
                return e.getType().equals(type);
            }
        };

        synchronized (this) {
            return Lists.newArrayList(Collections2.filter(this.eventList, p));
        }
    }

    @Override
    public List<Event<P>> getAllEventsInOrder() {
        // Sorts the stored list itself under the lock, changing the order getAllEvents shows, and
        // returns a copy.
        synchronized (this) {
            // Collections.sort is stable, so events with equal timestamps keep their insertion
            // order.
            Collections.sort(this.eventList, new EventTimeComparator<P>());
            return Collections.unmodifiableList(Lists.newArrayList(this.eventList));
        }
    }

    @Override
    public void addEvent(Event<P> e) {
        synchronized (this) {
            Preconditions.checkNotNull(e);

            // Under IGNORE the event is neither stored nor logged.
            if (this.eventRetStrat.equals(EventRetentionStrategy.RETAIN)) {
                this.eventList.add(e);
            } else if (this.eventRetStrat.equals(EventRetentionStrategy.LOG)) {
                this.logEvent(e);
            } // Nothing for IGNORE
        }
    }

    @Override
    public void broadcastEvent(Event<P> e) {
        synchronized (this) {
            Preconditions.checkNotNull(e);

            // addEvent re-enters the same monitor, which Java allows for the thread already
            // holding it.
            this.addEvent(e);
            // Under LOG or IGNORE observers are never called; under RETAIN they run while the lock
            // is held, and an exception from one propagates so the remaining observers are not
            // called.
            if (this.eventRetStrat.equals(EventRetentionStrategy.RETAIN)) {
                for (IEventObserver<P> observer : this.observers) {
                    observer.receiveEvent(e);
                }
            }
        }
    }

    @Override
    public void clearAllEvents() {
        synchronized (this) {
            this.eventList.clear();
        }
    }

    @Override
    public void clearAllObservers() {
        synchronized (this) {
            this.observers.clear();
        }
    }

    @Override
    public void addObserver(IEventObserver<P> o) {
        synchronized (this) {
            Preconditions.checkNotNull(o);

            // Only add each observer once, no need for duplicates
            if (!this.observers.contains(o)) {
                this.observers.add(o);
            }
        }
    }

    @Override
    public void removeObserver(IEventObserver<P> o) {
        synchronized (this) {
            Preconditions.checkNotNull(o);

            // Removes the first entry equal to o; an observer that was never added leaves the list
            // unchanged.
            this.observers.remove(o);
        }
    }

    @Override
    public List<IEventObserver<P>> getObservers() {
        // Like getAllEvents, a live read-only view taken without the lock.
        return Collections.unmodifiableList(this.observers);
    }

    private void logEvent(Event<P> e) {
        // Maps each priority to the matching log4j level; the final branch logs any other value at
        // INFO with a prefix.
        if (e.getPriority().equals(EventPriority.INFO)) {
            LOG.info(e);
        } else if (e.getPriority().equals(EventPriority.WARNING)) {
            LOG.warn(e);
        } else if (e.getPriority().equals(EventPriority.ERROR)) {
            LOG.error(e);
        } else if (e.getPriority().equals(EventPriority.DEBUG)) {
            LOG.debug(e);
        } else {
            LOG.info("Unknown event priority, logging as INFO: " + e);
        }
    }

}
