/*
 * Looks up localized strings for this package's dialogs through one eagerly created instance with
 * a private constructor. The static getString methods delegate to that instance, optionally for a
 * given locale.
 */
package de.welreren.psc.client.dialogs.admin;

import com.velrevia.lib.java.locale.resourcebundles.AbstractLocalisedMessageProvider;

import java.util.Locale;

public class Messages extends AbstractLocalisedMessageProvider {
    private static final String BUNDLE_NAME = "de.welreren.psc.client.dialogs.admin.Messages"; //$NON-NLS-1$

    private static final Messages singleton = new Messages();

    private Messages() {
        super(BUNDLE_NAME);
    }

    public static String getString(final String key) {
        return singleton.getString_(key);
    }

    public static String getString(String anResourceKey, Locale anLocale) {
        return singleton.getString_(anResourceKey, anLocale);
    }
}
