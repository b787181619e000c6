/*
 * Event categories; the CHAIN_ constants are those used by EventFactory's chain methods, and
 * fromName resolves a constant through EnumHelper.
 */
package com.teltavo.event;

import com.teltavo.utils.EnumHelper;

public enum EventType {
	STARTED,
	COMPLETED,
	GENERAL,
	PROGRESS,
	CANCEL,
	VALIDATION,
	
	CHAIN_STARTED,
	CHAIN_COMPLETED,
	CHAIN_GENERAL,
	CHAIN_PROGRESS,
	CHAIN_CANCEL,
	
	ASSET_RESOLUTION,

	TASK_COMPLETED;

	public static EventType fromName(String name) {
	    return (EventType) EnumHelper.fromName(EventType.values(), name);
	}
}
