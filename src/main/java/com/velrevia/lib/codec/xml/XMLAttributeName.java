package com.velrevia.lib.codec.xml;

/**
 * The name of an XML attribute; equal names are equal objects, so names serve as map keys.
 */
public class XMLAttributeName {

	private final String name;

	public XMLAttributeName(final String name) {
		this.name = name;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof XMLAttributeName && name.equals(((XMLAttributeName) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
