package com.teltavo.utils;

/**
 * Static helper for looking up enum constants by name.
 */
public final class EnumHelper {

	private EnumHelper() {
		// Protect constructor of utility class
	}

	/**
	 * Returns the constant whose name equals the given name, ignoring case, or null when none does.
	 */
	public static Enum<?> fromName(Enum<?>[] values, String name) {
		// First match in array order wins. A null name never matches, because
		// equalsIgnoreCase(null) is false.
		for (Enum<?> value : values) {
			if (value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		return null;
	}
}
