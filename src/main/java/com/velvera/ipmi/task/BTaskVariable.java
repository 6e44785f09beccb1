package com.velvera.ipmi.task;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values, such as $IP_ADDRESS, that a task flow puts in its command words. */
public class BTaskVariable {
	/**
	 * Insertion order is kept, so getNames lists names in the order first put. Putting a name
	 * again keeps its place.
	 */
	final Map<String, String> values = new LinkedHashMap<>();

	public void put(String name, String value) {
		values.put(name, value);
	}

	public String get(String name) {
		return values.get(name);
	}

	public String[] getNames() {
		return values.keySet().toArray(new String[0]);
	}
}
