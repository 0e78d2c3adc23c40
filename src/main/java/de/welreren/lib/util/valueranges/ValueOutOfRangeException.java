package de.welreren.lib.util.valueranges;

/**
 * This exception indicates that a setter to a <code>ValueRange</code> was called with a value
 * that is not part of the <code>ValueRange</code>-definition.<BR>
 * For example, an Integer-<code>ValueRange</code> can be restricted to values between 1 and
 * 10, the setter of the class would throw this exception for the value 11.
 */
public class ValueOutOfRangeException extends Exception {
}
