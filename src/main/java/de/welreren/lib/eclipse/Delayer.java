/*
 * Runnable that passes a value captured at construction to run(D).
 */
package de.welreren.lib.eclipse;

public abstract class Delayer <D> implements Runnable {
	private final D data;

	public Delayer(D data) {
		this.data = data;
	}
	
	public final void run() {
		run(data);
	}
	
	public abstract void run(D data);
}
