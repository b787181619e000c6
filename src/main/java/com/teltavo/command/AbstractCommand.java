package com.teltavo.command;

import com.teltavo.command.multithread.MultiThreadExecutionCommandType;
import com.teltavo.event.Event;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.EventType;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.task.TaskInstance;

import java.util.List;

/**
 * Base for commands that records its own events and hands them to the context after both validate
 * and execute, then clears them so the next phase does not hand the same events over twice.
 */
public abstract class AbstractCommand<P> implements ICommand<P> {

	/**
	 * Used by every constructor that takes no execution type.
	 */
	private static final MultiThreadExecutionCommandType DEFAULT_EXECUTION_TYPE = MultiThreadExecutionCommandType.SEQUENTIAL;
	protected final String name;
	protected final TaskInstance taskInstance;
	/**
	 * Not final, so a subclass may replace the factory; it starts out bound to this command's name
	 * and task instance.
	 */
	protected EventFactory<P> eventFactory;
	protected final EventHandler<P> eventHandler;
	protected MultiThreadExecutionCommandType executionType;
	private final ICommandParameters params;
	/**
	 * Only set by cancel(); nothing in this class reads it during execution, so subclasses must
	 * check isCancelled() themselves.
	 */
	private boolean cancelled;

    /**
     * The constructor for {@link AbstractCommand} objects
     * @param name The name of the {@link ICommand} being constructed
     * @param taskInstance The {@link TaskInstance} object that defines the context of the command
     * @param commandType The multi-threaded execution type of the {@link ICommand}
     */
    public AbstractCommand(String name, TaskInstance taskInstance, MultiThreadExecutionCommandType commandType, ICommandParameters params) {
        this.name = name;
        this.taskInstance = taskInstance;
        this.params = params;
        eventHandler = new EventHandler<P>();
        eventFactory = new EventFactory<P>(name, taskInstance);
        this.executionType = commandType;
    }


	/**
	 * The constructor for {@link AbstractCommand} objects
	 * 
	 * @param name
	 *            The name of the {@link ICommand} being constructed
	 * @param taskInstance
	 *            The {@link TaskInstance} object that defines the context of
	 *            the command
	 */
	public AbstractCommand(String name, TaskInstance taskInstance, ICommandParameters params) {
		// Parameters may be null when a command is built with a constructor that does not take
		// them.
		this(name, taskInstance, DEFAULT_EXECUTION_TYPE, params);
	}

	/**
	 * The constructor for {@link AbstractCommand} objects
	 * 
	 * @param name
	 *            The name of the {@link ICommand} being constructed
	 * @param taskInstance
	 *            The {@link TaskInstance} object that defines the context of
	 *            the command
	 */
	public AbstractCommand(String name, TaskInstance taskInstance) {
		this(name, taskInstance, DEFAULT_EXECUTION_TYPE, null);
	}

	/**
	 * The constructor for {@link AbstractCommand} objects
	 * 
	 * @param name
	 *            The name of the {@link ICommand} being constructed
	 * @param taskInstance
	 *            The {@link TaskInstance} object that defines the context of
	 *            the command
	 */
	public AbstractCommand(String name, TaskInstance taskInstance, MultiThreadExecutionCommandType commandType) {
		this(name, taskInstance, commandType, null);
	}

	@Override
	public boolean execute(ICommandContext<P> context) {
		// This starting value is returned only if executeAbstract throws, and then the exception
		// propagates anyway.
		boolean result = SUCCESS_CONTINUE;
		try {
			result = executeAbstract(context);
		} finally {
            postExecute(context);
        }
		return result;
	}

	/*
	 * Subclasses should override implementation oF executeAbstract().  Abstract class will wrap with finally block and call PostExecute...
	 */
	protected abstract boolean executeAbstract(ICommandContext<P> context); 

	private void postExecute(ICommandContext<P> context) {
		propagateEvents(context);
	}

	/**
	 * Validates the {@link ICommand}. Subclasses should override
	 * implementation of validateAbstract(), and this class will call
	 * postValidate();
	 * 
	 * @param context
	 *            The {@link ICommandContext} object
	 */
	@Override
	public void validate(ICommandContext<P> context) {
		// No finally here: if validateAbstract throws, its events stay on this command and are not
		// propagated.
		validateAbstract(context);
		postValidate(context);
	}

	/*
	 * To be overriden by subclasses, then entry point will be validate();
	 */
	protected abstract void validateAbstract(ICommandContext<P> context); 

	private void postValidate(ICommandContext<P> context) {
		propagateEvents(context);
	}

	/*
	 * Add events from this command to context map
	 */
	private void propagateEvents(ICommandContext<P> context) {
		// The context skips events it already holds, but clearing afterwards keeps this command
		// from resending them on its next phase.
		context.addEvents(getAllEventsInOrder());
		eventHandler.clearAllEvents();
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public String getName() {
		return name;
	}
	
	public String getTaskName() {
		// Null when the command was built without a task instance.
		return (taskInstance != null) ? taskInstance.getName() : null;
	}

	@Override
	public ICommandParameters getParameters() {
		return params;
	}

	@Override
	public String getPurposeMessage() {
		// Null unless a subclass overrides it.
		return null;
	}

	@Override
	public List<Event<P>> getAllEvents() {
		return eventHandler.getAllEvents();
	}

	@Override
	public List<Event<P>> getAllEventsInOrder() {
		return eventHandler.getAllEventsInOrder();
	}

	@Override
	public List<Event<P>> getEventsByPriority(EventPriority priority) {
		return eventHandler.getEventsByPriority(priority);
	}

	@Override
	public List<Event<P>> getEventsByType(EventType type) {
		return eventHandler.getEventsByType(type);
	}

	@Override
	public void addEvent(Event<P> e) {
		eventHandler.addEvent(e);
	}

	@Override
	public void clearAllEvents() {
		eventHandler.clearAllEvents();
	}

	@Override
	public void clearAllObservers() {
		eventHandler.clearAllObservers();
	}

	@Override
	public void broadcastEvent(Event<P> e) {
		eventHandler.broadcastEvent(e);
	}

	@Override
	public void addObserver(IEventObserver<P> o) {
		eventHandler.addObserver(o);
	}

	@Override
	public void removeObserver(IEventObserver<P> o) {
		eventHandler.removeObserver(o);
	}

	@Override
	public List<IEventObserver<P>> getObservers() {
		return eventHandler.getObservers();
	}

	@Override
	public EventRetentionStrategy getEventRetentionStrategy() {
		return eventHandler.getEventRetentionStrategy();
	}

	@Override
	public void setEventRetentionStrategy(EventRetentionStrategy eventRetStrat) {
		eventHandler.setEventRetentionStrategy(eventRetStrat);
	}

	@Override
	public MultiThreadExecutionCommandType getCommandType() {
		return executionType;
	}
}
