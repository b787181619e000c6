/*
 * Immutable record of one event: its time, type and priority, an optional payload, the issuing
 * command name, the related task instance, a message and iteration progress figures. One
 * constructor takes an explicit timestamp, another stamps the current time, and a shorter one sets
 * the three iteration fields to -1 for events that carry no progress. Task-related getters read
 * through the task instance and return null when none was given.
 */
package com.teltavo.event;

import com.teltavo.model.task.TaskInstance;

import java.io.Serializable;

import javax.annotation.CheckForNull;

import org.joda.time.DateTime;

public class Event<P> implements Serializable {
	private static final long serialVersionUID = 3147885158320037752L;
	/**
	 * Sentinel -1 values used by the convenience constructor, so a non-progress event reports -1
	 * from getCurrentIteration, getTotalIterations and getIterationDurationEstimate.
	 */
	private static final Long DEFAULT_ITERATION_DURATION_ESTIMATE = -1L;
	private static final Integer DEFAULT_TOTAL_ITERATIONS = -1;
	private static final Integer DEFAULT_CURRENT_ITERATION = -1;
	private final DateTime dateTime;
	private final EventPriority priority;
	private final EventType type;
	private final P payload;
	private final String commandName;
	private final TaskInstance taskInstance;
	private final String message;
	private final int currentIteration;
	private final int totalIterations;
	private final long iterationDurationEstimate;
	
	/**
	 * Uses the caller's timestamp unchanged; EventTimeComparator and getAllEventsInOrder order
	 * events by this value.
	 */
	public Event(DateTime dateTime, EventType type, EventPriority priority, 
	             P payload, String commandName, TaskInstance taskInstance, String message, 
	             int currentIteration, int totalIterations, long iterationDurationEstimate) {
		this.dateTime = dateTime;
		this.priority = priority;
		this.type = type;
		this.payload = payload;
		this.commandName = commandName;
		this.taskInstance = taskInstance;
		this.message = message;
		this.currentIteration = currentIteration;
		this.totalIterations = totalIterations;
		this.iterationDurationEstimate = iterationDurationEstimate;
	}

	public Event(EventType type, EventPriority priority, P payload, String commandName, 
	             TaskInstance taskInstance, String message, int currentIteration, 
	             int totalIterations, long iterationDurationEstimate) {
		// Joda's no-argument DateTime is the current instant in the default time zone, fixed when
		// the event is built rather than when it is stored or broadcast.
		this.dateTime = new DateTime();
		this.priority = priority;
		this.type = type;
		this.payload = payload;
		this.commandName = commandName;
		this.taskInstance = taskInstance;
		this.message = message;
		this.currentIteration = currentIteration;
		this.totalIterations = totalIterations;
		this.iterationDurationEstimate = iterationDurationEstimate;
	}
	
	// Convenience Constructor for all non-iteration events
	public Event(EventType type, EventPriority priority, P payload, String commandName, 
	             TaskInstance taskInstance, String message) {
		// Delegates to the current-time constructor, so these events are also stamped with the
		// moment of construction.
		this(type, priority, payload, 
		    commandName, taskInstance, message, 
			DEFAULT_CURRENT_ITERATION, DEFAULT_TOTAL_ITERATIONS, DEFAULT_ITERATION_DURATION_ESTIMATE);
	}
	
	public DateTime getDateTime() {
		return this.dateTime;
	}
	
	public EventPriority getPriority() {
		return this.priority;
	}
	
	public P getPayload() {
		return this.payload;
	}
	
	public EventType getType() {
		return this.type;
	}
	
	public String getCommandName() {
		return this.commandName;
	}
		
	/**
	 * Both task-name getters return null when no task instance was given, instead of throwing.
	 */
	public String getTaskName() {
		return this.taskInstance != null ? this.taskInstance.getName() : null;
	}
	
	public String getTaskTypeName() {
		return this.taskInstance != null ? this.taskInstance.getType().getName() : null;
	}
	
	public DateTime getTaskInstanceStartDateTime() {
		if(this.taskInstance != null) {
			return this.taskInstance.getStartDateTime();
		}
		return null;
	}
	
	@CheckForNull
	public String getTaskInstanceLifecycleId() {
		if(this.taskInstance != null) {
			return this.taskInstance.getLifecycleId();
		}
		return null;
	}

        /**
         * Returns the task instance itself, which may be null.
         */
        public TaskInstance getTaskInstance() {
            return this.taskInstance;
        }
	
	public int getCurrentIteration() {
		return this.currentIteration;
	}
	
	public int getTotalIterations() {
		return this.totalIterations;
	}
	
	public long getIterationDurationEstimate() {
		return this.iterationDurationEstimate;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * Task name, type and start time are appended only when a task instance exists, and a null
	 * payload prints as "payload: null" rather than calling toString on it; output starts like
	 * "Event|dateTime:... type:PROGRESS priority:INFO command name:null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Event|");
		sb.append("dateTime:" + this.dateTime);
		sb.append(" type:" + this.type);
		sb.append(" priority:" + this.priority);
		sb.append(" command name:" + this.commandName);
		if(this.taskInstance != null) {
			sb.append(" task name:" + this.taskInstance.getName());
			sb.append(" task type:" + this.taskInstance.getType().getName());
			sb.append(" task started at:" + this.taskInstance.getStartDateTime());
		}
		sb.append(" message:" + this.message);
		sb.append(" current iteration:" + this.currentIteration);
		sb.append(" total iterations:" + this.totalIterations);
		sb.append(" iteration duration estimate:" + this.iterationDurationEstimate);
		if(this.payload != null) {
			sb.append(" payload:" + this.payload.toString());
		} else {
			sb.append(" payload: null");
		}
		
		return sb.toString();
	}
}
