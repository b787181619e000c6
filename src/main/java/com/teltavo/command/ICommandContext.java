package com.teltavo.command;

import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventType;

import java.util.List;
import java.util.Map;

/**
 * This interface provides access to the accumulated data from all the
 * {@link ICommand} objects that have been run so far.
 * 
 */
public interface ICommandContext<P> extends Map<String, Object> {

    /**
     * Gets the all recorded {@link Event} records into an immutable
     * <code>List</code>
     */
    public List<Event<P>> getAllEvents();

    /**
     * Gets all the {@link Event} records matching the given command name
     */
    public List<Event<P>> getEventsByCommandName(String commandName);

    /**
     * Gets all the {@link Event} records matching the given {@link EventType}
     */
    public List<Event<P>> getEventsByType(EventType type);

    /**
     * Gets all the {@link Event} records matching the given {@link EventPriority}
     */
    public List<Event<P>> getEventsByPriority(EventPriority priority);

    /**
     * Gets all the {@link Event} records matching the given {@link EventType}
     * and {@link EventPriority}
     */
    public List<Event<P>> getEventsByTypeAndPriority(EventType type, EventPriority priority);

    /**
     * Adds events, skipping any already held.
     */
    public void addEvents(List<Event<P>> events);
    
    public void clearAllEvents();
    
    /**
     * Once FAILURE is set it stays; otherwise only the first status set is kept.
     */
    public void setStatus(Status status);

    public Status getStatus();

    /**
     * UNKNOWN means no status has been set yet.
     */
    enum Status {
        SUCCESS,
        FAILURE,
        UNKNOWN
    }
}
