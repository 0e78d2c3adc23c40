/*
 * Shared integer log category constant for notification logging.
 */
package de.welreren.psc.shared;

public interface IPSCLogCategories {
	final static public int LOG_CATAGORY_NOTIFICATION = 13;
}
