package de.welreren.lib.localisation;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * This composite concatenates the labels of his underlying label providers.
 * 
 */
public class ConcatenatingLabelProvider implements ILabelProvider {

    /**
     * Providers are queried in the order given to the constructor.
     */
    private final List<ILabelProvider> underlyingLabelProviders;

    /**
     * Constructor.
     * @param underlyingLabelProviders The label providers to be concatenated.
     */
    public ConcatenatingLabelProvider(ILabelProvider ... underlyingLabelProviders) {                
        // The list is backed by the varargs array and has a fixed size.
        this.underlyingLabelProviders = Arrays.asList(underlyingLabelProviders);
    }

    @Override
    public String getLabel(Locale locale) {
        // Labels are joined with no separator; with no providers the result is an empty string.
        StringBuffer label = new StringBuffer();
        for (ILabelProvider underlyingLabelProvider : underlyingLabelProviders) {
            label.append(underlyingLabelProvider.getLabel(locale));
        }
        return label.toString();
    }
    
}
