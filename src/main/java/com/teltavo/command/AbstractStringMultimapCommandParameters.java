/*
 * Adds string-multimap conversion and a reflective toString to the parameter base class, with both
 * conversions delegated to ObjectToMapConvertor.
 */
package com.teltavo.command;

import com.teltavo.utils.ObjectToMapConvertor;
import com.google.common.collect.Multimap;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public abstract class AbstractStringMultimapCommandParameters extends AbstractCommandParameters implements IStringMultimapCommandParameters {

	@Override
	public Multimap<String, String> toStringMultimap() {
		return ObjectToMapConvertor.toStringMultimap(this);
	}

	@Override
	public IStringMultimapCommandParameters fromStringMultimap(Multimap<String, String> map, IStringMultimapCommandParameters params) {
		// Fills the params argument, not this object, from the map and returns that same argument,
		// so the receiver only serves as the entry point.
		ObjectToMapConvertor.fromStringMultimap(params, map);
		return params;
	}
	
	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}
}
