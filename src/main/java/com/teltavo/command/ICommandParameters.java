/*
 * Exposes a command's parameters as a map of names to values.
 */
package com.teltavo.command;

import java.util.Map;

public interface ICommandParameters {

	public Map<String, Object> getParameterMap();
	
}
