/*
 * Describes a permission as an operation on an operand given by UID and type.
 */
package de.welreren.psc.shared.message;

public interface IPermission {
	String getOperandUID();
	String getOperandType();
	String getOperation();
}
