package de.welreren.lib.util.valueranges;

import de.welreren.lib.localisation.ILabelProvider;
import de.welreren.lib.resources.IIconResource;

import java.util.Locale;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This class represents one value that is able to be associated with one
 * menuitem.
 */
public class DiscreteValue {
	private final ILabelProvider label;
	private final IIconResource image;

	/**
	 * Creates a new discrete value with no icon associated to it.
	 * 
	 * @param name
	 *            The name of the object.
	 *  
	 */
	public DiscreteValue(final ILabelProvider name) {
		// No icon is attached, so getImage then returns null.
		this(name, null);
	}

	/**
	 * Creates a new discrete value with a specified image descriptor.
	 * 
	 * @param name
	 *            The name of the object.
	 * @param image
	 *            The icon resource associated with the name, may be null.
	 *  
	 */
	public DiscreteValue(final ILabelProvider name, final IIconResource image) {
		this.image = image;
		this.label = name;
	}

	public ImageDescriptor getImage() {
		// Returns null when no icon resource was given.
		return image != null ? image.getImageDescriptor() : null;
	}

	public IIconResource getImageAsIconResource() {
		return image;
	}

	public String getName(Locale locale) {
		// The label provider is required. A null name passed to the constructor fails here with a
		// NullPointerException.
		return label.getLabel(locale);
	}
}
