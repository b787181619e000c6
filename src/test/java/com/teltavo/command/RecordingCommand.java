/*
 * Test command that appends its name to a shared list, records the thread it ran on, and returns
 * the result it was built with. The two tests of the multi-threaded chain pass a synchronized
 * list, because parallel commands add to it from pool threads.
 */
package com.teltavo.command;

import com.teltavo.command.multithread.MultiThreadExecutionCommandType;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskType;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Test command that records its name in a shared run order and the thread it ran on, then returns
 * a fixed result.
 */
public class RecordingCommand extends AbstractCommand<Void> {
	/**
	 * One task instance shared by all test commands, factories and chains.
	 */
	public static final TaskInstance TASK = new TaskInstance("task", new TaskType("type"), new DateTime(), "lifecycle-1");

	private final List<String> runOrder;
	private final boolean result;
	/**
	 * volatile because a pool or runner thread writes this field and the test thread reads it.
	 */
	private volatile String threadName;

	public RecordingCommand(String name, MultiThreadExecutionCommandType type, List<String> runOrder, boolean result) {
		super(name, TASK, type);
		this.runOrder = runOrder;
		this.result = result;
	}

	public RecordingCommand(String name, List<String> runOrder, boolean result) {
		// Commands built without a type are SEQUENTIAL, which MultiThreadCommandChain rejects.
		this(name, MultiThreadExecutionCommandType.SEQUENTIAL, runOrder, result);
	}

	@Override
	protected void validateAbstract(ICommandContext<Void> context) {
	}

	@Override
	protected boolean executeAbstract(ICommandContext<Void> context) {
		threadName = Thread.currentThread().getName();
		runOrder.add(name);
		return result;
	}

	public String getThreadName() {
		return threadName;
	}
}
