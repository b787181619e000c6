/*
 * Builds any subclass's parameter map by passing the instance itself to ObjectToMapConvertor.
 */
package com.teltavo.command;

import com.teltavo.utils.ObjectToMapConvertor;

import java.util.Map;

public abstract class AbstractCommandParameters implements ICommandParameters {

	@Override
	public Map<String, Object> getParameterMap() {
		return ObjectToMapConvertor.toMap(this);
	}
}
