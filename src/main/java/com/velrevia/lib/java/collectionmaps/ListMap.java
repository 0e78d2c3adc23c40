package com.velrevia.lib.java.collectionmaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each key to a list of values, kept in the order they were added.
 */
public class ListMap<K, V> {

	private final Map<K, List<V>> map = new HashMap<K, List<V>>();

	public ListMap() {
	}

	public void add(final K key, final V value) {
		map.computeIfAbsent(key, k -> new ArrayList<V>()).add(value);
	}

	/**
	 * @return the values of the key, an empty list if it has none
	 */
	public List<V> get(final K key) {
		final List<V> values = map.get(key);
		return values == null ? Collections.<V>emptyList() : values;
	}
}
