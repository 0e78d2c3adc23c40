/*
 * Adapts an IStreamResource to the icon interface, taking the name straight from the stream
 * resource. Each call to getInputStream or getImageDescriptor opens a fresh stream from that
 * resource. If opening the stream throws JvmExternalResourceInteractionException, both methods
 * return null instead of propagating it. getImage always throws UnsupportedOperationException.
 */
package de.welreren.lib.resources;

import com.velrevia.lib.resource.IStreamResource;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import java.io.InputStream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * An icon resource based on generic Stream Resource.
 * 
 */
public class StreamIconResource implements IIconResource {

	private final IStreamResource streamResource;
	
	public StreamIconResource(IStreamResource streamResource) {
		this.streamResource = streamResource;
	}

	@Override
	public String getName() {
		return streamResource.getName();
	}

	@Override
	public Image getImage() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		try {
			// ImageData decodes the stream into memory here, so the returned descriptor works from
			// that decoded data.
			return ImageDescriptor.createFromImageData(new ImageData(streamResource.toInputStream()));
		} catch (JvmExternalResourceInteractionException e) {
			return null;
		}
	}

	@Override
	public InputStream getInputStream() {
		try {
			return streamResource.toInputStream();
		} catch (JvmExternalResourceInteractionException e) {
			return null;
		}
	}
}
