/*
 * A threaded container reader that hands back an iterator over the root container and can be
 * aborted or terminated.
 */
package de.welreren.lib.xml.encoding.sequential.read;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.sequential.processing.IEOContainerIterator;

public interface IContainerReaderThread<C extends EncodableObjectBase, E extends EncodableObjectBase> {

	public IEOContainerIterator<C, E> decodeRootContainer();

	public void abort();

	public void terminate() throws EXDecoderException;
}
