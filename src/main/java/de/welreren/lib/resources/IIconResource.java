package de.welreren.lib.resources;

import java.io.InputStream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * This interface provides means to access the resource of icons.
 * 
 */
public interface IIconResource {
	
	/**
	 * @return Obtain the logic name of the icon. This name should orientate at
	 * the physical name. However, this can not be guaranteed.
	 */
	public String getName();
	
	/**
	 * @return An input stream to read the icon. If clients open this stream,
	 * they are responsible of (also intercepted) closing this stream.
	 */
	public InputStream getInputStream();
	
	/**
	 * @return A descriptor of the icon. Valid mainly for OS frontends (like SWT).
	 */
	public ImageDescriptor getImageDescriptor();

	/**
	 * @return A buffered version of the icon. Valid mainly for OS frontends (like SWT).
	 */
	public Image getImage();
}
