package com.velrevia.lib.java.tuples;

import java.util.Objects;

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

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof Tuple)) {
			return false;
		}
		final Tuple<?, ?> other = (Tuple<?, ?>) obj;
		return Objects.equals(t1, other.t1) && Objects.equals(t2, other.t2);
	}

	@Override
	public int hashCode() {
		return Objects.hash(t1, t2);
	}
}
