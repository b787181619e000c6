package com.teltavo.model.task;

import java.io.Serializable;

/**
 * The kind of work a {@link TaskInstance} belongs to.
 */
public class TaskType implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;

	/**
	 * The name is stored as given; null is not rejected.
	 */
	public TaskType(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
