/*
 * Looks up localized strings by key through one shared instance bound to this package's Messages
 * bundle, with or without an explicit Locale.
 */
package de.welreren.lib.util.valueranges;

import com.velrevia.lib.java.locale.resourcebundles.AbstractLocalisedMessageProvider;

import java.util.Locale;

/**
 * Purpose: provides localized messages
 */
public class Messages extends AbstractLocalisedMessageProvider {
    private static final String BUNDLE_NAME = "de.welreren.lib.util.valueranges.Messages"; //$NON-NLS-1$

    /**
     * Built when the class loads, before any static lookup can run.
     */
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
