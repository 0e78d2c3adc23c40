package com.velrevia.lib.java.maps;

/**
 * A map handed out by the library for reading.
 */
public interface IMap_<K, V> {

	/**
	 * @return the value stored for the key, or null if there is none
	 */
	V getByKey(K key);
}
