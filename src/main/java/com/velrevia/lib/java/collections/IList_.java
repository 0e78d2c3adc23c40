package com.velrevia.lib.java.collections;

import java.util.List;

/**
 * A list handed out by the library for reading; implementations may be unmodifiable.
 */
public interface IList_<E> extends List<E> {
}
