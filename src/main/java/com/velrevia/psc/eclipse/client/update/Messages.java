/*
 * Localised message lookup for this package, backed by the resource bundle named in BUNDLE_NAME
 * through one private shared instance.
 */
package com.velrevia.psc.eclipse.client.update;

import com.velrevia.lib.java.locale.resourcebundles.AbstractLocalisedMessageProvider;

import java.util.Locale;

public class Messages extends AbstractLocalisedMessageProvider {
	
	private static final String BUNDLE_NAME = "com.velrevia.psc.eclipse.client.update.messages";
	private static final Messages singleton = new Messages();
	
	private Messages() {
		super(BUNDLE_NAME);
	}
	
	public static String getString(final String key) {
		return singleton.getString_(key);
	}

	/**
	 * Same lookup, but for an explicitly given locale.
	 */
	public static String getString(final String key, final Locale locale) {
		return singleton.getString_(key, locale);
	}
	
	
}
