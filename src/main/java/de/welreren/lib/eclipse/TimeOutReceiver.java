package de.welreren.lib.eclipse;

/**
 *
 *  @param <D> the type of data
 */
public interface TimeOutReceiver <D> {
	/**
	 * Called on the display thread by TimeOutTask with the data it was given.
	 */
	void timeOut(D data);
}
