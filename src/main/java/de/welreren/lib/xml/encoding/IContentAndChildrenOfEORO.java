/*
 * Read-only view of an object's text content and typed children, visited through forEach.
 */
package de.welreren.lib.xml.encoding;

public interface IContentAndChildrenOfEORO<ChildType extends EncodableObjectBase> {
	
	public boolean hasContent();
	
	public boolean hasChildren();
	
	public void forEach(IContentOrChildOfEOCastProcessor<ChildType> castProcessor) throws EXEncoderException;

}
