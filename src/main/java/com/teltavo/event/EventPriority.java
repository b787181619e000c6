/*
 * Event severity levels; declaration order INFO, WARNING, DEBUG, ERROR drives isLessThan, so
 * DEBUG.isLessThan(ERROR) is true.
 */
package com.teltavo.event;

import com.teltavo.utils.EnumHelper;

public enum EventPriority {
    INFO, WARNING, DEBUG, ERROR;

    public boolean isLessThan(EventPriority other) {
        return this.compareTo(other) < 0;
    }

    public static EventPriority fromName(String name) {
        return (EventPriority) EnumHelper.fromName(values(), name);
    }
}
