/*
 * Checked exception for failures while accessing a dump file, built from either a message or a
 * wrapped cause.
 */
package de.welreren.psc.shared;

public class DumpFileAccessException extends Exception 
{
	public DumpFileAccessException(final String exceptionCause) 
	{
		super(exceptionCause);
	}
	
	public DumpFileAccessException(final Exception cause) 
	{
		super(cause);
	}
	
}
