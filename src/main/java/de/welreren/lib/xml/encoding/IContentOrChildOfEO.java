/*
 * One item, either text content or a child, handed to a processor through cast.
 */
package de.welreren.lib.xml.encoding;

public interface IContentOrChildOfEO<ChildType extends EncodableObjectBase> {
    
    public void cast(IContentOrChildOfEOCastProcessor<ChildType> castProcessor) throws EXEncoderException;
    
}
