/*
 * Collects every attribute handed to it as name/value pairs in arrival order, and writes them back
 * in that same order.
 */
package de.welreren.lib.xml.encoding;

import java.util.ArrayList;
import java.util.List;

public class EAUnknown extends EAEncodableAttributes {

    private final List<KeyValuePair> attributes = new ArrayList<KeyValuePair>();

    public EAUnknown() {
        super(""); //$NON-NLS-1$
    }

    @Override
    public void appendAttributesToXML(final WriteContext outp) throws EXEncoderException {
        for (KeyValuePair keyValuePair : attributes) {
            appendAttrToXML(outp, keyValuePair.key, keyValuePair.value);
        }
    }


    @Override
    protected boolean setSubAttributeFromXML(final String name, final String value) {
        // Any name is accepted, duplicates included, so this always reports the attribute as
        // known.
        attributes.add(new KeyValuePair(name, value));
        return true;
    }

    private static class KeyValuePair {
        public String key;
        public String value;

        public KeyValuePair(final String key, final String value) {
            super();
            this.key = key;
            this.value = value;
        }
    }


}
