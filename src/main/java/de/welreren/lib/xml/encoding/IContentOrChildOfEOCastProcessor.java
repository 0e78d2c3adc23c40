/*
 * Callbacks that receive text content and typed children separately; either may throw
 * EXEncoderException.
 */
package de.welreren.lib.xml.encoding;

public interface IContentOrChildOfEOCastProcessor<ChildType extends EncodableObjectBase> {
    
    public void processContent(String content) throws EXEncoderException;
    
    public void processChild(ChildType child) throws EXEncoderException;
    
}
