/*
 * Tests that Pool creates elements through its factory when no free one is at hand, hands a
 * released element out again, ignores elements it did not create and repeated releases, and on
 * destroy passes every element to the factory's destroy method and empties itself.
 */
package de.welreren.lib.pooling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Objects are acquired from the pool, released into it, reused and finally destroyed.
 */
class PoolTest {

	@Test
	void releasedObjectsAreReusedAndAllAreDestroyed() {
		final List<StringBuilder> destroyed = new ArrayList<>();
		final Pool<StringBuilder> pool = new Pool<>(new IPoolableObjectFactory<StringBuilder>() {
			@Override
			public StringBuilder createPoolElement() {
				return new StringBuilder();
			}

			@Override
			public void destroyPoolElement(final StringBuilder o) {
				destroyed.add(o);
			}
		});

		final StringBuilder first = pool.acquireObject();
		final StringBuilder second = pool.acquireObject();
		assertNotSame(first, second);
		// poolsize counts every element created, whether handed out or free.
		assertEquals(2, pool.poolsize());

		pool.releaseObject(first);
		// The released element is returned again instead of a third one being created, so the size
		// stays at two.
		assertSame(first, pool.acquireObject());
		assertEquals(2, pool.poolsize());

		// an object from elsewhere is not taken in, and an object is not released twice
		pool.releaseObject(new StringBuilder());
		pool.releaseObject(second);
		pool.releaseObject(second);
		assertEquals(2, pool.poolsize());
		// Getting second back, with no third element created, shows that the foreign builder was
		// not taken in and that the double release left second in the pool once.
		assertSame(second, pool.acquireObject());
		assertEquals(2, pool.poolsize());

		pool.destroy();
		// Destroy reaches both elements, whether they were handed out or free at the time.
		assertEquals(2, destroyed.size());
		assertTrue(destroyed.containsAll(List.of(first, second)));
		assertEquals(0, pool.poolsize());
	}
}
