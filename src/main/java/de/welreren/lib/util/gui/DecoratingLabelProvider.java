/*
 * Wraps a base label provider and passes its image and text through a chain of decorators, each
 * one receiving the result of the one before. Listener registration and label-property checks go
 * only to the base provider, and disposal releases every decorator before the base.
 */
package de.welreren.lib.util.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider that allows to combine different {@link ILabelDecorator}.
 */
public class DecoratingLabelProvider implements ILabelProvider {

	private final List<ILabelDecorator> decorators = new ArrayList<ILabelDecorator>();
	private final ILabelProvider baseLabelProvider;

	public DecoratingLabelProvider(ILabelProvider baseLabelProvider) {
		this.baseLabelProvider = baseLabelProvider;
	}

	public void addLabelDecorator(ILabelDecorator decorator) {
		decorators.add(decorator);
	}

	@Override
	public Image getImage(Object element) {
		Image image = baseLabelProvider.getImage(element);
		// Decorators run in the order they were added, so a later one sees the earlier one's
		// output.
		for (ILabelDecorator decorator : decorators) {
			Image decorImage = decorator.decorateImage(image, element);
			// A null from a decorator means no change, so the previous image is kept; e.g. base
			// image A, first decorator returns B, second returns null, result is B.
			if (decorImage != null) {
                image = decorImage;
            }
        }
		return image;
	}

	@Override
	public String getText(Object element) {
		String text = baseLabelProvider.getText(element);
		for (ILabelDecorator decorator : decorators) {
			String decorText = decorator.decorateText(text, element);
			if (decorText != null) {
                text = decorText;
            }
		}
		return text;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		baseLabelProvider.addListener(listener);
	}

	@Override
	public void dispose() {
		for (ILabelDecorator decorator : decorators) {
            decorator.dispose();
        }
		baseLabelProvider.dispose();
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return baseLabelProvider.isLabelProperty(element, property);
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		baseLabelProvider.removeListener(listener);
	}

}
