/*
 * A non-reentrant lock built on the object's monitor. acquire blocks until the availability flag
 * is set and then clears it; release sets the flag again and wakes every waiting thread.
 */
package de.welreren.lib.util;

import com.velrevia.lib.logging.ILogger;

/**
 * A simple lock which can be acquired and released.
 * 
 */
public class Lock {
	private static final ILogger logger = com.velrevia.lib.logging.Logger.getLogger(Lock.class);
	
	private boolean lockAvailable = true;

	public Lock() {
		super();
	}

	public synchronized void acquire() {
		while (true) {
			if (this.lockAvailable) {
				this.lockAvailable = false;
				return;
			} else {
				// An interrupt is only logged and the loop waits again, so acquire returns only
				// once the lock is held.
				try {
					this.wait();
				} catch (final InterruptedException e) {
					logger.error("InterruptedException while waiting for lock.", e);
				}
			}
		}
	}

	public synchronized void release() {
		assert !this.lockAvailable;
		if (this.lockAvailable) {
			logger.error("Could not release lock because it has already been released before.");
		}
		this.lockAvailable = true;
		this.notifyAll();
	}

}
