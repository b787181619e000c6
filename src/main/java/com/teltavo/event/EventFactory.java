/*
 * Builds Event objects that share one command name and task instance fixed at construction, so
 * callers supply only a payload and message, or progress figures. Each method pins one EventType
 * and EventPriority pair, and the progress and chain methods always pass a null payload. Progress
 * methods use the full Event constructor with iteration figures; the others use the short
 * constructor, which sets those figures to -1. Every event is stamped with the time the method is
 * called.
 */
package com.teltavo.event;

import com.teltavo.model.task.TaskInstance;

public class EventFactory<P> {
	/**
	 * Copied into every event this factory builds; either may be null.
	 */
	private final String commandName;
	private final TaskInstance taskInstance;
	
	/**
	 * Leaves both commandName and taskInstance null, so events from this factory report null
	 * command and task names.
	 */
	public EventFactory() {
	    this(null);
	}

    /**
     * Only the task instance is set; the command name stays null.
     */
    public EventFactory(TaskInstance taskInstance) {
        this(null, taskInstance);
    }

    public EventFactory(String commandName, TaskInstance taskInstance) {
		this.commandName = commandName;
        this.taskInstance = taskInstance;
	}
	
	/**
	 * Example: getProgressEvent("copy", 3, 10, 500L) yields a PROGRESS/INFO event with null
	 * payload, currentIteration 3, totalIterations 10 and iterationDurationEstimate 500; the
	 * figures are passed on unchecked, so negative values or a current above the total are stored
	 * as given.
	 */
	public Event<P> getProgressEvent(String message, int currentIteration, int totalIterations, long iterationDurationEstimate) {
		return new Event<P>(EventType.PROGRESS, EventPriority.INFO, 
                            null, this.commandName, this.taskInstance, message, 
                            currentIteration, totalIterations, iterationDurationEstimate);
	}
	
	/**
	 * CANCEL events are reported at WARNING priority and carry a payload, unlike the chain cancel
	 * event.
	 */
	public Event<P> getCancelWarningEvent(P payload, String message) {
		return new Event<P>(EventType.CANCEL, EventPriority.WARNING, 
				            payload, this.commandName, this.taskInstance, message);
	}
	
	/**
	 * The four GENERAL methods differ only in priority: INFO, DEBUG, WARNING and ERROR.
	 */
	public Event<P> getGeneralInfoEvent(P payload, String message) {
		return new Event<P>(EventType.GENERAL, EventPriority.INFO, 
						    payload, this.commandName, this.taskInstance, message);
	}
	
	public Event<P> getGeneralDebugEvent(P payload, String message) {
		return new Event<P>(EventType.GENERAL, EventPriority.DEBUG, 
						    payload, this.commandName, this.taskInstance, message);
	}
	
	public Event<P> getGeneralWarningEvent(P payload, String message) {
		return new Event<P>(EventType.GENERAL, EventPriority.WARNING, 
						    payload, this.commandName, this.taskInstance, message);
	}
	
	public Event<P> getGeneralErrorEvent(P payload, String message) {
		return new Event<P>(EventType.GENERAL, EventPriority.ERROR, 
				            payload, this.commandName, this.taskInstance, message);
	}
	
	/**
	 * STARTED and COMPLETED events are always INFO priority.
	 */
	public Event<P> getStartedInfoEvent(P payload, String message) {
		return new Event<P>(EventType.STARTED, EventPriority.INFO, 
				            payload, this.commandName, this.taskInstance, message);
	}
	
	public Event<P> getCompletedInfoEvent(P payload, String message) {
		return new Event<P>(EventType.COMPLETED, EventPriority.INFO, 
						    payload, this.commandName, this.taskInstance, message);
	}
	
	/**
	 * The four VALIDATION methods differ only in priority, matching the GENERAL set.
	 */
	public Event<P> getValidationInfoEvent(P payload, String message) {
		return new Event<P>(EventType.VALIDATION, EventPriority.INFO, 
						    payload, this.commandName, this.taskInstance, message);
	}
	
	public Event<P> getValidationDebugEvent(P payload, String message) {
		return new Event<P>(EventType.VALIDATION, EventPriority.DEBUG, 
						    payload, this.commandName, this.taskInstance, message);
	}
	
	public Event<P> getValidationWarningEvent(P payload, String message) {
		return new Event<P>(EventType.VALIDATION, EventPriority.WARNING, 
						    payload, this.commandName, this.taskInstance, message);
	}
	
	public Event<P> getValidationErrorEvent(P payload, String message) {
		return new Event<P>(EventType.VALIDATION, EventPriority.ERROR, 
						    payload, this.commandName, this.taskInstance, message);
	}
	
	// *********** CHAIN RELATED EVENTS ***********
	
	// Note payload will always be null here
	public Event<P> getChainProgressEvent(String message, int currentIteration, int totalIterations, long iterationDurationEstimate) {
		// Same shape as getProgressEvent but typed CHAIN_PROGRESS, so getEventsByType keeps chain
		// progress apart from a single command's progress.
		return new Event<P>(EventType.CHAIN_PROGRESS, EventPriority.INFO, 
						    null, this.commandName, this.taskInstance, message,
						    currentIteration, totalIterations, iterationDurationEstimate);
	}
	
	// Note payload will always be null here
	public Event<P> getChainStartedInfoEvent(String message) {
		return new Event<P>(EventType.CHAIN_STARTED, EventPriority.INFO, 
                            null, this.commandName, this.taskInstance, message);
	}
	
	// Note payload will always be null here
	public Event<P> getChainCompletedInfoEvent(String message) {
		return new Event<P>(EventType.CHAIN_COMPLETED, EventPriority.INFO, 
                            null, this.commandName, this.taskInstance, message);
	}
	
	// Note payload will always be null here
	public Event<P> getChainCancelWarningEvent(String message) {
		return new Event<P>(EventType.CHAIN_CANCEL, EventPriority.WARNING, 
                            null, this.commandName, this.taskInstance, message);
	}
	
	// Note payload will always be null here
	public Event<P> getChainGeneralInfoEvent(String message) {
		// The four CHAIN_GENERAL methods differ only in priority.
		return new Event<P>(EventType.CHAIN_GENERAL, EventPriority.INFO, 
                            null, this.commandName, this.taskInstance, message);
	}
	
	// Note payload will always be null here
	public Event<P> getChainGeneralDebugEvent(String message) {
		return new Event<P>(EventType.CHAIN_GENERAL, EventPriority.DEBUG, 
                            null, this.commandName, this.taskInstance, message);
	}
	
	// Note payload will always be null here
	public Event<P> getChainGeneralWarningEvent(String message) {
		return new Event<P>(EventType.CHAIN_GENERAL, EventPriority.WARNING, 
                            null, this.commandName, this.taskInstance, message);
	}
	
	// Note payload will always be null here
	public Event<P> getChainGeneralErrorEvent(String message) {
		return new Event<P>(EventType.CHAIN_GENERAL, EventPriority.ERROR, 
                            null, this.commandName, this.taskInstance, message);
	}

	/**
	 * TASK_COMPLETED is a separate type from COMPLETED, so getEventsByType(COMPLETED) on a handler
	 * does not return these events.
	 */
	public Event<P> getTaskCompletedInfoEvent(P payload, String message) {
	    return new Event<P>(EventType.TASK_COMPLETED, EventPriority.INFO, payload, this.commandName, this.taskInstance, message);
	}
}
