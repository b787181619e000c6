/*
 * Tests parameter objects built on AbstractStringMultimapCommandParameters, using a subclass with
 * one field of each kind: String, int, boolean, enum and List. Each field is read into a map,
 * written out as a string multimap and read back into a new object. A value that cannot be
 * converted must raise an error that names its field.
 */
package com.teltavo.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.teltavo.event.EventPriority;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CommandParametersTest {

	public static class Parameters extends AbstractStringMultimapCommandParameters {
		private String name;
		private int count;
		private boolean flag;
		private EventPriority priority;
		private List<String> tags;
	}

	private static Parameters filled() {
		Parameters params = new Parameters();
		params.name = "job";
		params.count = 3;
		params.flag = true;
		params.priority = EventPriority.WARNING;
		params.tags = Lists.newArrayList("x", "y");
		return params;
	}

	@Test
	public void parameterMapHoldsEveryField() {
		Parameters params = filled();
		params.name = null;

		Map<String, Object> map = params.getParameterMap();

		// Only the five declared fields appear as keys, in declaration order.
		assertEquals(Lists.newArrayList("name", "count", "flag", "priority", "tags"), Lists.newArrayList(map.keySet()));
		// A null field is still present as a key, with a null value.
		assertNull(map.get("name"));
		assertEquals(3, map.get("count"));
		assertEquals(Lists.newArrayList("x", "y"), map.get("tags"));
	}

	@Test
	public void stringMultimapRoundTrip() {
		Parameters params = filled();
		Multimap<String, String> map = params.toStringMultimap();
		// A list field becomes one string entry per element.
		assertEquals(Lists.newArrayList("x", "y"), map.get("tags"));
		// A key that matches no field must be ignored on the way back.
		map.put("unknown", "ignored");

		Parameters target = new Parameters();
		// fromStringMultimap fills and returns its target argument, not the instance it is called
		// on.
		assertSame(target, new Parameters().fromStringMultimap(map, target));

		assertEquals("job", target.name);
		assertEquals(3, target.count);
		assertTrue(target.flag);
		assertEquals(EventPriority.WARNING, target.priority);
		assertEquals(Lists.newArrayList("x", "y"), target.tags);
	}

	@Test
	public void unconvertibleValueNamesTheField() {
		Multimap<String, String> map = LinkedListMultimap.create();
		// "many" cannot be converted to the int field count.
		map.put("count", "many");

		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> new Parameters().fromStringMultimap(map, new Parameters()));
		assertTrue(e.getMessage().contains("count"));
	}
}
