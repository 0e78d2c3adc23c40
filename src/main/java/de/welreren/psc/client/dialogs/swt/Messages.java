/*
 * Resolves UI text keys through one shared instance bound to the bundle name below; both static
 * getString methods delegate to the inherited lookup, the second with an explicit locale.
 */
package de.welreren.psc.client.dialogs.swt;

import com.velrevia.lib.java.locale.resourcebundles.AbstractLocalisedMessageProvider;

import java.util.Locale;

public class Messages extends AbstractLocalisedMessageProvider {
	private static final String BUNDLE_NAME = "de.welreren.psc.client.dialogs.swt.Messages";

	private static final Messages singleton = new Messages();

	private Messages() {
		super(BUNDLE_NAME);
	}

	public static String getString(String key) {
		return singleton.getString_(key);
	}

	public static String getString(String key, Locale locale) {
		return singleton.getString_(key, locale);
	}


}
