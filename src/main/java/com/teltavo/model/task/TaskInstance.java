package com.teltavo.model.task;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One run of a task: the commands and events of that run carry it to say which run they belong to.
 */
public class TaskInstance implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the class is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;
	private final TaskType type;
	private final DateTime startDateTime;
	private final String lifecycleId;

	/**
	 * Values are stored as given; none is checked for null.
	 */
	public TaskInstance(String name, TaskType type, DateTime startDateTime, String lifecycleId) {
		this.name = name;
		this.type = type;
		this.startDateTime = startDateTime;
		this.lifecycleId = lifecycleId;
	}

	public String getName() {
		return this.name;
	}

	public TaskType getType() {
		return this.type;
	}

	public DateTime getStartDateTime() {
		return this.startDateTime;
	}

	public String getLifecycleId() {
		return this.lifecycleId;
	}
}
