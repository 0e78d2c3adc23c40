package com.velrevia.lib.resource;

import java.io.InputStream;

/**
 * A named source of data that can be opened as a stream, repeatedly.
 */
public interface IStreamResource {

	String getName();

	/**
	 * @return a new stream over the data; the caller closes it
	 */
	InputStream toInputStream() throws JvmExternalResourceInteractionException;
}
