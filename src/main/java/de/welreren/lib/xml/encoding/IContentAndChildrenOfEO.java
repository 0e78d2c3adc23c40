/*
 * Writable form of the read-only view: adds text content or a typed child.
 */
package de.welreren.lib.xml.encoding;

public interface IContentAndChildrenOfEO<ChildType extends EncodableObjectBase> extends IContentAndChildrenOfEORO<ChildType> {
	
	public void addContent(String content);
	
	public void addChild(ChildType child);

}
