package com.teltavo.event;

import java.util.List;

/**
 * Source of events that observers can subscribe to, with queries over the stored events.
 */
public interface IEventObservable<P> {

    /**
     * The {@code addObserver} method adds an observer {@link IEventObserver} to be 
     * notified when events are broadcast.
     */
    void addObserver(IEventObserver<P> o);
    
    /**
     * The {@code removeObserver} method removes an observer {@link IEventObserver} from 
     * being notified when events are broadcast.
     */
    void removeObserver(IEventObserver<P> o);
    
    List<IEventObserver<P>> getObservers();

    /**
     * The {@code getAllEvents} method returns the list of all the events stored by the 
     * {@link EventHandler}.
     */
    List<Event<P>> getAllEvents();
    /**
     * Implementations may reorder stored events in place to produce this.
     */
    List<Event<P>> getAllEventsInOrder();
    
    /**
     * Returns a snapshot; a null priority is rejected.
     */
    List<Event<P>> getEventsByPriority(EventPriority priority);
    /**
     * Returns a snapshot; a null type is rejected.
     */
    List<Event<P>> getEventsByType(EventType type);
    
    /** 
     * The {@code clearAllEvents} removes all stored events. Note that the {@link EventHandler}
     * should be used with care! Only clear events if they have already been read.
     */
    void clearAllEvents();
    
    void clearAllObservers();
    
    EventRetentionStrategy getEventRetentionStrategy();
    void setEventRetentionStrategy(EventRetentionStrategy retentionStrategy);
    
    /**
     * Stores or logs the event without notifying observers.
     */
    void addEvent(Event<P> event);
    
    /**
     * Stores the event, then notifies observers only when the strategy is RETAIN.
     */
    void broadcastEvent(Event<P> event);
}
