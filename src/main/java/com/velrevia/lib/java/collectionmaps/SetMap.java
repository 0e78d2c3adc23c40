package com.velrevia.lib.java.collectionmaps;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps each key to a set of values.
 */
public class SetMap<K, V> {

	private final Map<K, Set<V>> map = new HashMap<K, Set<V>>();

	public SetMap() {
	}

	/**
	 * @return true if the value was not yet in the key's set
	 */
	public boolean add(final K key, final V value) {
		return map.computeIfAbsent(key, k -> new HashSet<V>()).add(value);
	}

	/**
	 * @return the values of the key, an empty set if it has none
	 */
	public Set<V> get(final K key) {
		final Set<V> values = map.get(key);
		return values == null ? Collections.<V>emptySet() : values;
	}

	public Set<K> keySet() {
		return map.keySet();
	}
}
