package de.welreren.lib.localisation;

import java.util.Locale;

/**
 * This label provider returns a fixed non-localised string as label.
 * 
 */
public class LabelProviderUnlocalisedString implements ILabelProvider {

    private final String value;

    /**
     * Constructor.
     * @param value The value to be returned as label.
     */
    public LabelProviderUnlocalisedString(String value) {
        this.value = value;
    }
    
    @Override
    public String getLabel(Locale locale) {
        // The locale is ignored, so every locale gets the same value.
        return value;
    }
}
