package com.velrevia.lib.memento;

/**
 * A tree of typed settings: named string, integer and float values, text data and typed child
 * mementos, in the manner of the Eclipse <code>IMemento</code>.
 */
public interface IVelreviaMemento {

	IVelreviaMemento createChild(String type);

	IVelreviaMemento createChild(String type, String id);

	IVelreviaMemento getChild(String type);

	IVelreviaMemento getChild(String type, String id);

	IVelreviaMemento[] getChildren(String type);

	IVelreviaMemento[] getChildren();

	void putMemento(IVelreviaMemento memento);

	/**
	 * Returns a boxed Float, unlike the primitive taken by putFloat, so callers must allow for
	 * null; getInteger is the same.
	 */
	Float getFloat(String key);

	void putFloat(String key, float value);

	Integer getInteger(String key);

	void putInteger(String key, int value);

	String getString(String key);

	void putString(String key, String value);

	String getTextData();

	void putTextData(String data);

	String getID();
}
