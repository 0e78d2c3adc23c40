/*
 * Dump-file access failure raised when the file's declared type is not the expected one; it keeps
 * that type identifier so callers can report it.
 */
package de.welreren.psc.shared;

public class DumpFileHasInvalidFileTypeException extends DumpFileAccessException 
{
	private final String fileTypeId;
	
	public DumpFileHasInvalidFileTypeException(String exceptionCause, String fileTypeId) 
	{
		super(exceptionCause);
		this.fileTypeId = fileTypeId; 
	}

	public String getFileTypeId() 
	{
		return fileTypeId;
	}
}
