/*
 * Keeps one FieldName per distinct name string in a static map. The public constants register
 * themselves when the class initializes, and parseFieldName returns the registered instance for a
 * name or creates and registers a new one, so a name read from a message resolves to the same
 * constant used in code. Equality and hashing go by the name string alone.
 */
package de.welreren.psc.shared.message;

import java.util.HashMap;

public class FieldName {

	/**
	 * Declared before the constants so it already exists when their constructors register in it
	 * during static initialization; placed below them it would still be null at that point.
	 */
	private static final HashMap<String, FieldName> fieldNameMap=new HashMap<String, FieldName>();
	
	public static final FieldName FIELD_NAME_RequestID=new FieldName("RequestID");
	public static final FieldName FIELD_NAME_HighestKnownRequestID=new FieldName("HighestKnownRequestID");
	public static final FieldName FIELD_NAME_ActiveRequests=new FieldName("ActiveRequests");
	public static final FieldName FIELD_NAME_RequestFamily=new FieldName("RequestFamily");

	public static final FieldName FIELD_NAME_RequestBytesStartIndex=new FieldName("RequestBytesStartIndex");
	public static final FieldName FIELD_NAME_RequestBytesSegmentLength=new FieldName("RequestBytesSegmentLength");
	public static final FieldName FIELD_NAME_RequestBytesTotalLength=new FieldName("RequestBytesTotalLength");

	public static final FieldName FIELD_NAME_ResponseBytesMissingBytesStartIndex=new FieldName("ResponseBytesMissingBytesStartIndex");
	public static final FieldName FIELD_NAME_ResponseBytesMaxSegmentBytes=new FieldName("ResponseBytesMaxSegmentBytes");
	public static final FieldName FIELD_NAME_RequestStatus=new FieldName("RequestStatus");
	
	public static final FieldName FIELD_NAME_ResponseBytesStartIndex=new FieldName("ResponseBytesStartIndex");
	public static final FieldName FIELD_NAME_ResponseBytesSegmentLength=new FieldName("ResponseBytesSegmentLength");
	public static final FieldName FIELD_NAME_ResponseBytesTotalLength=new FieldName("ResponseBytesTotalLength");

	public static final FieldName FIELD_NAME_RequestBytesMissingBytesStartIndex=new FieldName("RequestBytesMissingBytesStartIndex");
	public static final FieldName FIELD_NAME_RequestBytesMissingBytesLength=new FieldName("RequestBytesMaxSegmentBytes");

	private final String name;
	
	/**
	 * The assertions are checked only when run with -ea; they forbid a second instance for one
	 * name, and without them put replaces the earlier mapping.
	 */
	private FieldName(String name) {
		assert	!fieldNameMap.containsKey(name);
		assert name!=null;
		assert name.length()>0;
		this.name = name;
		fieldNameMap.put(name, this);
	}
	
	public String toString() {
		return name;
	}
	
	/**
	 * Example: "RequestID" returns FIELD_NAME_RequestID itself, while an unknown "Foo" creates and
	 * registers a new instance that a second call with "Foo" returns again.
	 */
	static public FieldName parseFieldName(String name) {
		assert name!=null;
		assert name.length()>0;
		FieldName fieldName = fieldNameMap.get(name);
		if (fieldName==null) {
			fieldName = new FieldName(name);
		}
		return fieldName;
	}

	/**
	 * Hash and equality both use only the name, so they agree and FieldName works as a map key.
	 */
	public int hashCode() {
		return name.hashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		assert obj instanceof FieldName;
		if (getClass() != obj.getClass())
			return false;
		FieldName other = (FieldName) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	
	
}
