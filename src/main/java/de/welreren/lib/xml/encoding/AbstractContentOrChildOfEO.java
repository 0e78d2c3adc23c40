/*
 * Abstract base for the text and child wrappers; it declares no members of its own.
 */
package de.welreren.lib.xml.encoding;

public abstract class AbstractContentOrChildOfEO <ChildType extends EncodableObjectBase> implements IContentOrChildOfEO<ChildType> {

}
