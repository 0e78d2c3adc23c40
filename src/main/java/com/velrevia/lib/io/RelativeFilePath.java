package com.velrevia.lib.io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A relative file path, as the names of its elements from the top down.
 */
public class RelativeFilePath {

	private final List<String> pathElementNames;

	public RelativeFilePath(final List<String> pathElementNames) {
		this.pathElementNames = Collections.unmodifiableList(new ArrayList<String>(pathElementNames));
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof RelativeFilePath && pathElementNames.equals(((RelativeFilePath) obj).pathElementNames);
	}

	@Override
	public int hashCode() {
		return pathElementNames.hashCode();
	}

	/**
	 * @return the path with '/' between the elements
	 */
	@Override
	public String toString() {
		return String.join("/", pathElementNames);
	}
}
