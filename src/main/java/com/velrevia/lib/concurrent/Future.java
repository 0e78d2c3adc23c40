package com.velrevia.lib.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot latch: threads wait until it is triggered once; afterwards every wait returns at once.
 * Waits are not ended by interrupts; the interrupt status is kept for the caller.
 */
public class Future {

	public enum UnblockReason {
		TriggerReceived,
		Timeout
	}

	private final CountDownLatch latch = new CountDownLatch(1);

	public Future() {
	}

	/**
	 * Releases all current and later waiters.
	 */
	public void triggerWaitingThreads() {
		latch.countDown();
	}

	/**
	 * Waits until this future is triggered.
	 */
	public void waitUntilTriggered() {
		waitUntilTriggered(0);
	}

	/**
	 * Waits until this future is triggered or the time is up.
	 * @param timeoutInMillis the maximum waiting time; 0 waits without limit
	 */
	public UnblockReason waitUntilTriggered(final long timeoutInMillis) {
		boolean interrupted = false;
		try {
			final long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutInMillis);
			while (true) {
				try {
					if (timeoutInMillis == 0) {
						latch.await();
						return UnblockReason.TriggerReceived;
					}
					return latch.await(deadline - System.nanoTime(), TimeUnit.NANOSECONDS)
						? UnblockReason.TriggerReceived
						: UnblockReason.Timeout;
				} catch (final InterruptedException e) {
					interrupted = true;
				}
			}
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
