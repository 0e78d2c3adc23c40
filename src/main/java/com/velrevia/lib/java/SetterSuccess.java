package com.velrevia.lib.java;

/**
 * The outcome of a setter.
 */
public enum SetterSuccess {
	VALUE_CHANGED,
	VALUE_DID_NOT_CHANGE,
	/**
	 * Distinct from VALUE_DID_NOT_CHANGE: the setter could not apply the new value.
	 */
	NEW_VALUE_COULD_NOT_BE_APPLIED
}
