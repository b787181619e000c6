/*
 * Groups named commands into one command that runs them in insertion order through an executor
 * chosen once by getInternalExecutor during construction. Commands can be added or removed only
 * while the status is unlocked. executeAbstract locks the status, records the command count as
 * total work and hands control to the executor. Because the chain passes itself as the execution
 * observer, the executor calls back into updateChainProgress and broadcastFailureEvent. Observers
 * and the retention strategy set on the chain are pushed down to its current commands, and reset
 * must run before the command list can change after an execution.
 */
package com.teltavo.chain;

import com.teltavo.chain.executor.ICommandChainExecutor;
import com.teltavo.chain.executor.SingleThreadCommandChainExecutor;
import com.teltavo.chain.observer.IChainExecutionObserver;
import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.task.TaskInstance;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class CommandChain<P> extends AbstractCommand<P> implements ICommandChain<P>, IChainExecutionObserver<P> {

	protected static final int DEFAULT_NUM_THREADS = 1;

	private static final Logger LOG = Logger.getLogger(CommandChain.class);
	private static final String TASK = "Task ";

	/**
	 * Keyed by command name with insertion order kept, which is the order executors receive
	 * commands; adding a second command with an existing name replaces the first in its original
	 * slot, so total work counts distinct names.
	 */
	protected final Map<String, ICommand<P>> commandMap;
	/**
	 * Replaced wholesale by reset; holds the lock flag and the started and total work counts used
	 * in progress and completion events.
	 */
	private CommandChainStatus status = new CommandChainStatus();
	/**
	 * Records, per command name, which chain observers addCommandObserver attached, so
	 * removeCommand can drop those pairings.
	 */
	private final Multimap<String, IEventObserver<P>> commandObserverMap;
	
	private final ICommandChainExecutor<P> executor;
		
	public CommandChain(String name, TaskInstance taskInstance, EventRetentionStrategy eventRetStrat) {
		this(name, taskInstance, eventRetStrat, DEFAULT_NUM_THREADS);
	}
	
	public CommandChain(String name, TaskInstance taskInstance, EventRetentionStrategy eventRetStrat, int numThreads) {
		super(name, taskInstance);
		this.commandMap = Maps.newLinkedHashMap();
		this.commandObserverMap = LinkedListMultimap.create();
		// Set before any command can be added because addCommandInternal reads this strategy to
		// decide whether to attach the chain's observers.
		this.eventHandler.setEventRetentionStrategy(eventRetStrat);		
		// numThreads is ignored by the default executor, which is always single-threaded;
		// MultiThreadCommandChain overrides getInternalExecutor to use it.
		this.executor = getInternalExecutor(numThreads);
	}
	
	public CommandChain(String name, TaskInstance taskInstance) {
		this(name, taskInstance, EventRetentionStrategy.RETAIN);
	}
		
	@Override
	public void addCommand(ICommand<P> command) {
		synchronized (this) {
			// Preconditions.checkState throws IllegalStateException with this message once
			// executeAbstract has locked the status.
			validateStatus("cannot add Commands after execute has been invoked (unless reset is explicitly invoked)");
			// If a Sub Chain this Chain is nesting inherits the same EventRetentionStrategy as this Chain
			if (command instanceof CommandChain && executor.usesExplodedChain()) {
				// Flattening recurses through addCommand: with sub-chain B holding y and z, this
				// map gains y and z while B itself is never stored, so B's own start and
				// completion events are not sent.
				ICommandChain<P> subChain = (ICommandChain<P>) command;
				for(ICommand<P> subChainCommand : subChain.getCommands()) {
					this.addCommand(subChainCommand);
				}
			}else {
				addCommandInternal(command);
			}
		}		
	}
	
	/**
	 * The stored command inherits the chain's current retention strategy; only under RETAIN are
	 * the chain's present observers copied onto it and recorded.
	 */
	private void addCommandInternal(ICommand<P> command) {
		this.commandMap.put(command.getName(), command);
		command.setEventRetentionStrategy(this.eventHandler.getEventRetentionStrategy());
		if (this.eventHandler.getEventRetentionStrategy().equals(EventRetentionStrategy.RETAIN)) {
			addCommandObserver(command);
		}
	}
		
	@Override
	public void removeCommand(String name) {
		synchronized (this) {
			validateStatus("cannot remove Commands after execute has been invoked (unless reset is explicitly invoked)");
			// Must run before the map removal because it looks the command up by name; an unknown
			// name has no command to remove observers from.
			removeCommandObserver(name);
			this.commandMap.remove(name);
		}
		
	}

	@Override
	public void clearCommands() {
		synchronized (this) {
			validateStatus("cannot remove Commands after execute has been invoked (unless reset is explicitly invoked)");
			this.commandMap.clear();
		}
	}
	
	@Override
	public List<ICommand<P>> getCommands() {
		List<ICommand<P>> commandList = Lists.newArrayList();
		for(ICommand<P> c: commandMap.values()) {
			commandList.add(c);
		}
		// Returns a copy in insertion order, wrapped so callers cannot change the chain through
		// it.
		return Collections.unmodifiableList(commandList);
	}
	
	@Override
	public void cancel() {
		// The chain itself is cancelled first, so executors checking isCancelled start no further
		// commands, then every sub-command is cancelled in turn.
		super.cancel();
		broadcastCancelWarningEvent();
		// Pass ability to cancel the entire Chain, not just the nested Commands
		for(ICommand<P> c: this.commandMap.values()) {
			c.cancel();
		}
	}
				
	@Override
	public void updateChainProgress(ICommand<P> command) {
		String message = null;
		this.status.incrementCurrentWorkCounter();
		LOG.info("Incrementing the counter for command ::" + command + "::: counter value:::" + status.getCurrentWorkCount());
		if (command.getPurposeMessage() == null || command.getPurposeMessage().equals("")) {
			message = TASK + getTaskName() + " executing command:" + command.getName() + ".";
		} else {
			message = TASK + getTaskName() + " " + command.getPurposeMessage();
		}
		broadcastEvent(this.eventFactory.getChainProgressEvent(message, 
				this.status.getCurrentWorkCount(), 
				this.status.getTotalTaskWorkSize(), 
				 -1));
	}
	
	@Override
	public void broadcastFailureEvent(ICommand<P> command) {
		broadcastFailureEvent(command.getName());
	}
	
	@Override
	public void addObserver(IEventObserver<P> o) {
		super.addObserver(o);
		
		for (ICommand<P> subCommand : this.commandMap.values()) {
			subCommand.addObserver(o);
		}
	}
	
	@Override
	public void setEventRetentionStrategy(EventRetentionStrategy eventRetStrat) {
		super.setEventRetentionStrategy(eventRetStrat);
		
		for (ICommand<P> subCommand : this.commandMap.values()) {
			subCommand.setEventRetentionStrategy(eventRetStrat);
		}
	}
	
	@Override
	protected void validateAbstract(ICommandContext<P> context) {
		Preconditions.checkNotNull(context, "context is required");
		for (ICommand<P> command : this.commandMap.values()) {
			command.validate(context);
		}
	}

	@Override
	protected boolean executeAbstract(ICommandContext<P> context) {
		// Holding the monitor for the whole run blocks addCommand, removeCommand, clearCommands
		// and reset from other threads until execution returns; afterwards the status stays
		// locked, so the mutators throw until reset.
		synchronized (this) {
			Preconditions.checkNotNull(context, "context is required");
			status.lock();
			String message = TASK + getTaskName() + " started.";
			LOG.info(message);
			broadcastEvent(this.eventFactory.getChainStartedInfoEvent(message));
			// Fixed here from the map size; it is the denominator of each progress event and the
			// target of the completion check.
			status.setTotalWorkSize(this.commandMap.size());
			Stopwatch chainStopWatch = Stopwatch.createStarted();
			
			boolean result = executor.executeChain(context);
			
			// A failed or cancelled run returns without a completion event; the failure or cancel
			// warning has already been sent.
			if (result && !isCancelled()) {
				broadcastChainCompleteEvent(chainStopWatch.stop().elapsed(TimeUnit.MILLISECONDS));
			}
			return result;
		}
	}

	
	protected void broadcastChainCompleteEvent(long cumulativeDuration) {
		String message = null;
		final int currentWorkSize = this.getStatus().getCurrentWorkCount();
		final int totalWorkSize = this.getStatus().getTotalTaskWorkSize();
		// Completion is announced only when every command was started, and executeAbstract calls
		// this only when the chain neither failed nor was cancelled.
		if (currentWorkSize == totalWorkSize) {
			String timeString = null;
			// Integer division truncates: 2500 ms gives "2 sec", 999 ms gives "0 sec"; zero or
			// negative durations also print "0 sec".
			if(cumulativeDuration > 0) {
				timeString = cumulativeDuration / 1000 + " sec";
			}else{
				timeString = "0 sec";
			}
			message = TASK + getTaskName() + " finished" + " (total duration:" + timeString + ").";
			LOG.info(message); 
			broadcastEvent(this.eventFactory.getChainCompletedInfoEvent(message));
		}
	}
	
	protected void broadcastCancelWarningEvent() {
		broadcastEvent(this.eventFactory.getChainCancelWarningEvent(TASK + getTaskName() + " cancelled -- no further commands will run."));
	}

	protected void broadcastFailureEvent(String commandName) {
		broadcastEvent(this.eventFactory.getChainGeneralWarningEvent(TASK + getTaskName() + " command:" + commandName + " returned FALSE, task will stop."));
	}

	@Override
	public void reset() {
		synchronized (this) {
			// A fresh status clears the lock and the work counter, so a rerun counts from zero.
			status = new CommandChainStatus();
		}
	}
	
	/**
	 * Accessor for the CommandChainStatus.
	 * 
	 * @return A {@link CommandChainStatus} object.
	 */
	protected CommandChainStatus getStatus() {
		return this.status;
	}
	
	
	protected void validateStatus(String message) {
		Preconditions.checkState(!this.status.isLocked(), message);
	}
	
	/**
	 * Registers all event observers of this command chain on the specified command
	 * @param command
	 */
	protected void addCommandObserver(ICommand<P> command) {
		for (IEventObserver<P> observer : eventHandler.getObservers()) {
			command.addObserver(observer);
			commandObserverMap.put(command.getName(), observer);
		}
	}

	/**
	 * Called from the constructor, so an override runs before subclass fields are set; the chain
	 * is passed both as the chain to run and as its progress observer.
	 */
	protected ICommandChainExecutor<P> getInternalExecutor(int numThreads) {
		return new SingleThreadCommandChainExecutor<>(this, this);
	}
	
	private void removeCommandObserver(String name) {
		// Works from the chain's current observers: each is removed from the command if the name
		// is known, and the pairing record is dropped either way.
		ICommand<P> command = this.commandMap.get(name);
		for (IEventObserver<P> observer : eventHandler.getObservers()) {
			if (command != null) {
				command.removeObserver(observer);
			}
			commandObserverMap.remove(name, observer);
		}
	}
}
