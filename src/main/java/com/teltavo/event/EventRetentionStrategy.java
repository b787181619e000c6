/*
 * Chooses whether EventHandler stores events, only logs them, or drops them.
 */
package com.teltavo.event;

public enum EventRetentionStrategy {
	RETAIN,
	LOG,
	IGNORE
}
