/*
 * Holds two values, set once at construction and read back through their getters.
 */
package com.velrevia.lib.java.tuples;

/**
 * An immutable pair of values.
 */
public class Tuple<A, B> {

	private final A t1;
	private final B t2;

	public Tuple(final A t1, final B t2) {
		this.t1 = t1;
		this.t2 = t2;
	}

	public A getT1() {
		return t1;
	}

	public B getT2() {
		return t2;
	}
}
