package com.velrevia.lib.java.locale.resourcebundles;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the localised messages of one resource bundle, with the class loader of the subclass.
 * Never throws: a missing bundle or key gives the text <code>!key!</code>.
 */
public abstract class AbstractLocalisedMessageProvider {

	private final String bundleName;

	protected AbstractLocalisedMessageProvider(final String bundleName) {
		this.bundleName = bundleName;
	}

	protected String getString_(final String key) {
		return getString_(key, Locale.getDefault());
	}

	protected String getString_(final String key, final Locale locale) {
		try {
			return ResourceBundle.getBundle(this.bundleName, locale, getClass().getClassLoader()).getString(key);
		} catch (final MissingResourceException | NullPointerException e) {
			return '!' + key + '!';
		}
	}
}
