/*
 * Looks up localised strings from the de.welreren.psc.shared.Messages bundle through one shared
 * instance, with the static getters delegating to the inherited lookup, optionally for an explicit
 * locale.
 */
package de.welreren.psc.shared;

import com.velrevia.lib.java.locale.resourcebundles.AbstractLocalisedMessageProvider;

import java.util.Locale;

/**
 * Access to the localised UI messages of this package.
 * 
 */
public class Messages extends AbstractLocalisedMessageProvider {

	private static final String BUNDLE_NAME = "de.welreren.psc.shared.Messages"; //$NON-NLS-1$
	
	/**
	 * Created eagerly when the class loads, so the static getters never see a missing instance.
	 */
	private static final Messages singleton = new Messages();

	private Messages() {
		super(BUNDLE_NAME);
	}
	
	public static String getString(String key) {
		return singleton.getString_(key);
	}
	
	public static String getString(String key, final Locale locale) {
		return singleton.getString_(key, locale);
	}
}
