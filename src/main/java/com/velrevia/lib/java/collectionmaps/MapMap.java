package com.velrevia.lib.java.collectionmaps;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps pairs of keys to values.
 */
public class MapMap<K1, K2, V> {

	private final Map<K1, Map<K2, V>> map = new HashMap<K1, Map<K2, V>>();

	public MapMap() {
	}

	/**
	 * @return the value of the key pair, or null if there is none
	 */
	public V get(final K1 key1, final K2 key2) {
		final Map<K2, V> inner = map.get(key1);
		return inner == null ? null : inner.get(key2);
	}

	/**
	 * @return the value the key pair had before, or null
	 */
	public V put(final K1 key1, final K2 key2, final V value) {
		return map.computeIfAbsent(key1, k -> new HashMap<K2, V>()).put(key2, value);
	}
}
