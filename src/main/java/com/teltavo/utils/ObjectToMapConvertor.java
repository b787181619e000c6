package com.teltavo.utils;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Static helper that reads an object's fields into maps and writes them back, so that a field added
 * in a subclass is carried without further code.
 */
public final class ObjectToMapConvertor {

	private ObjectToMapConvertor() {
		// Protect constructor of utility class
	}

	/**
	 * Every non-static field of the object's class and its superclasses, name to value, nulls
	 * included.
	 */
	public static Map<String, Object> toMap(Object object) {
		// Insertion order keeps the field order that getAllFieldsList returns, and the parameter
		// tests check that order.
		Map<String, Object> map = Maps.newLinkedHashMap();
		for (Field field : getFields(object)) {
			map.put(field.getName(), read(field, object));
		}
		return map;
	}

	/**
	 * The same fields as {@link #toMap(Object)}, each value as a string; a collection gives one
	 * entry per element and a null gives none.
	 */
	public static Multimap<String, String> toStringMultimap(Object object) {
		// Keeps insertion order across keys and values, so collection elements read back in their
		// original order.
		Multimap<String, String> map = LinkedListMultimap.create();
		for (Field field : getFields(object)) {
			Object value = read(field, object);
			// An empty collection adds no entry. When read back it is treated like a null, and the
			// field is left as it was.
			if (value instanceof Collection) {
				for (Object element : (Collection<?>) value) {
					map.put(field.getName(), String.valueOf(element));
				}
			} else if (value != null) {
				map.put(field.getName(), String.valueOf(value));
			}
		}
		return map;
	}

	/**
	 * Sets each non-final field named by a key: a List or Set field gets all of its values, any
	 * other field its first value. Keys with no field are ignored.
	 */
	public static void fromStringMultimap(Object object, Multimap<String, String> map) {
		for (Field field : getFields(object)) {
			Collection<String> values = map.get(field.getName());
			// Final fields, and fields with no key, keep their current values.
			if (Modifier.isFinal(field.getModifiers()) || values.isEmpty()) {
				continue;
			}
			Object value;
			// Only fields declared exactly as List or Set count as collections. Such a field is
			// replaced by a new ArrayList or an insertion-ordered LinkedHashSet.
			if (List.class.equals(field.getType()) || Set.class.equals(field.getType())) {
				Collection<Object> elements = List.class.equals(field.getType()) ? Lists.newArrayList() : Sets.newLinkedHashSet();
				Class<?> elementType = getElementType(field);
				for (String element : values) {
					elements.add(convert(field, elementType, element));
				}
				value = elements;
			} else {
				// Any values after the first are ignored for a single-valued field.
				value = convert(field, field.getType(), values.iterator().next());
			}
			try {
				FieldUtils.writeField(field, object, value, true);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("cannot set field " + field.getName(), e);
			}
		}
	}

	private static List<Field> getFields(Object object) {
		List<Field> fields = Lists.newArrayList();
		// This includes fields inherited from superclasses. Synthetic fields, such as an inner
		// class's reference to its outer instance, are left out.
		for (Field field : FieldUtils.getAllFieldsList(object.getClass())) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				fields.add(field);
			}
		}
		return fields;
	}

	private static Object read(Field field, Object object) {
		try {
			return FieldUtils.readField(field, object, true);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("cannot read field " + field.getName(), e);
		}
	}

	/**
	 * List<Integer> gives Integer. A wildcard, a type variable or a raw List falls back to String.
	 */
	private static Class<?> getElementType(Field field) {
		Type type = field.getGenericType();
		if (type instanceof ParameterizedType) {
			Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (argument instanceof Class) {
				return (Class<?>) argument;
			}
		}
		return String.class;
	}

	/**
	 * Strings are kept as they are; primitives, their wrappers and enums go through their static
	 * valueOf(String).
	 */
	private static Object convert(Field field, Class<?> type, String value) {
		if (String.class.equals(type)) {
			return value;
		}
		try {
			// primitiveToWrapper turns int into Integer, so "3" becomes Integer 3, which
			// writeField unboxes into the int field. Enum valueOf is case-sensitive.
			// Boolean.valueOf gives false for any text other than "true", ignoring case. Character
			// has no valueOf(String), so a char field always fails here.
			return ClassUtils.primitiveToWrapper(type).getMethod("valueOf", String.class).invoke(null, value);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalArgumentException("cannot convert '" + value + "' for field " + field.getName(), e);
		}
	}
}
