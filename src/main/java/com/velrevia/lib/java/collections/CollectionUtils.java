package com.velrevia.lib.java.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection helpers.
 */
public class CollectionUtils {

	private CollectionUtils() {
	}

	/**
	 * @return a new list with the elements of the list, cast to the type
	 * @throws ClassCastException if an element is not of the type
	 */
	public static <T> List<T> getTypedList(final List<?> list, final Class<T> elementType) {
		final List<T> result = new ArrayList<T>(list.size());
		for (final Object element : list) {
			result.add(elementType.cast(element));
		}
		return result;
	}
}
