/*
 * Writes a container as a complete XML document. The constructors open the XML stream and let the
 * base class write the opening tag at root depth. Children are then written through the inherited
 * methods, and end() writes the closing tag before closing the stream. The file constructor always
 * formats output.
 */
package de.welreren.lib.xml.encoding.sequential.write;

import com.velrevia.lib.io.FileHelper;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;

import java.io.File;
import java.io.OutputStream;

/**
 * EOContainerWriter: writes an XML list of EOs.
 * Usage instructions see EOContainerBodyWriter
 */

public class EOContainerWriter<C extends EncodableObjectBase, E extends EncodableObjectBase> extends EOContainerBodyWriter<C, E> {
	public EOContainerWriter(final C emptyContainer, final File targetFile) throws JvmExternalResourceInteractionException, EXEncoderException {
		// The file is turned into an output stream, and formatting is forced on.
		this(emptyContainer, FileHelper.fileToOutputStream(targetFile), true);
	}
	
	public EOContainerWriter(final C emptyContainer, final OutputStream outputStream, final boolean formatOutput) throws EXEncoderException {
		super(emptyContainer, EncodableObjectBase.openXMLStream(outputStream, formatOutput), EncodableObjectBase.writeSplittedToXMLGetRootDepth(formatOutput));
	}

	@Override
	public void end() throws EXEncoderException {
		super.end();
		
		// Runs after super.end() so the closing tag reaches the stream before it is closed.
		EncodableObjectBase.closeXMLStream(this.getWriteContext());
	}
}
