/*
 * Extends command parameters with conversion to and from a multimap of strings.
 */
package com.teltavo.command;

import com.google.common.collect.Multimap;

public interface IStringMultimapCommandParameters extends ICommandParameters {
	
	Multimap<String, String> toStringMultimap();

	/**
	 * Returns the parameters object filled from the given map.
	 */
	IStringMultimapCommandParameters fromStringMultimap(Multimap<String, String> map, IStringMultimapCommandParameters params);

}
