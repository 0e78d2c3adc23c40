package de.welreren.lib.localisation;

import java.util.Locale;

/**
 * This interface allows clients to obtain locale-sensitive labels (e.g. for display on screen or in documents).
 * 
 */
public interface ILabelProvider {

    /**
     * Obtain the label to the given locale.
     * @param locale
     * @return The label of the given locale. Never null.
     */
    public abstract String getLabel(Locale locale);

}
