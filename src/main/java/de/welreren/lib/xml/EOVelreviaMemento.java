/*
 * Holds a tree of settings and serializes it to and from XML. Each node has four role-keyed value
 * lists (strings, floats, integers, booleans), free text, and child mementos. The value setters,
 * putTextData and createChild change state and then call the ISaveListener; children made by
 * createChild get their parent's listener, so one listener serves the tree. On writing, each list
 * is sorted in place so the output order does not depend on insertion order. On reading,
 * attributes and lists arrive through setAttributeFromXML and addChildFromXML. An optional child
 * ID is kept as an ordinary string entry.
 */
package de.welreren.lib.xml;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.memento.IVelreviaMemento;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EOEncodableObjectWithRole;
import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.primitiveTypes.EOBoolean;
import de.welreren.lib.xml.primitiveTypes.EOInteger;
import de.welreren.lib.xml.primitiveTypes.EOString;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class EOVelreviaMemento extends EOEncodableObject implements IVelreviaMemento {
	private static final ILogger logger = Logger.getLogger(EOVelreviaMemento.class);

	public final static String XML_NAME = "com.velrevia.cockpit.frame.client.project.localsettings.EOLocalSetting";

	// Tags
	private static final String TYPE_TAG = "type";
	private static final String TEXTNODE_TAG = "textnode";
	private static final String REQUESTER_ID_TAG = "requesterID";

	private static final String FLOATS_TAG = "floats";
	private static final String INTEGERS_TAG = "integers";
	private static final String STRINGS_TAG = "strings";
	private static final String BOOLEANS_TAG = "booleans";
	private static final String CHILDREN_TAG = "childMementos";

	/**
	 * Orders entries by role with String.compareTo, so keys appear alphabetically in the written
	 * XML.
	 */
	private static final Comparator<EOEncodableObjectWithRole> ROLE_COMPARATOR = new Comparator<EOEncodableObjectWithRole>() {
		@Override
		public int compare(final EOEncodableObjectWithRole o1, final EOEncodableObjectWithRole o2) {
			return o1.getRole().compareTo(o2.getRole());
		}
	};

	/**
	 * Orders children by type, then by ID, with a missing ID treated as the empty string. For
	 * example, two "view" children with IDs null and "a" compare as "" < "a", so the one without
	 * an ID comes first.
	 */
	private static final Comparator<EOVelreviaMemento> MEMENTO_COMPARATOR = new Comparator<EOVelreviaMemento>() {

		@Override
		public int compare(final EOVelreviaMemento o1, final EOVelreviaMemento o2) {
			int result = o1.type.compareTo(o2.type);

			if (result == 0) {
				String id1 = o1.getID() != null ? o1.getID() : "";
				String id2 = o2.getID() != null ? o2.getID() : "";
				result = id1.compareTo(id2);
			}

			return result;
		}

	};

	/**
	 * Shared with every child made by createChild and called after each change.
	 */
	private final ISaveListener saveListener;
	/**
	 * Final, so reading XML appends to this list instead of replacing it, unlike the four value
	 * lists.
	 */
	private final EOList<EOVelreviaMemento> children = new EOList<EOVelreviaMemento>(CHILDREN_TAG);

	/**
	 * The value lists are reassigned wholesale when their lists are read from XML.
	 */
	private EOList<EOEncodableObjectWithRole> floats = new EOList<EOEncodableObjectWithRole>(FLOATS_TAG);
	private EOList<EOEncodableObjectWithRole> integers = new EOList<EOEncodableObjectWithRole>(INTEGERS_TAG);
	private EOList<EOEncodableObjectWithRole> strings = new EOList<EOEncodableObjectWithRole>(STRINGS_TAG);
	private EOList<EOEncodableObjectWithRole> booleans = new EOList<EOEncodableObjectWithRole>(BOOLEANS_TAG);

	private String textNode;

	private String requesterID;
	private String type;

	/**
	 * Used for children: they carry a type and the parent's listener but no requester ID.
	 */
	private EOVelreviaMemento(final String type, final ISaveListener saveListener) {
		super(XML_NAME);
		this.type = type;
		this.saveListener = saveListener;
	}

	public EOVelreviaMemento(final String requesterID, final String type, final ISaveListener saveListener) {
		this(type, saveListener);
		this.requesterID = requesterID;

	}

	/**
	 * Type, text and requester ID stay null until the matching attributes are read.
	 */
	public EOVelreviaMemento(final XMLContext xmlContext, final ISaveListener saveListener) {
		super(XML_NAME, xmlContext);
		this.saveListener = saveListener;
	}


	@Override
	public IVelreviaMemento createChild(final String type) {
		// create the child object
		EOVelreviaMemento childSetting = new EOVelreviaMemento(type, this.saveListener);
		// add the child object to my list of children
		children.add(childSetting);
		// inform parent setting system that it has to perform the save method.
		saveListener.save();
		// return the child setting object
		return childSetting;
	}

	/**
	 * Replaces any child with the same type and ID. It then stores the ID under the reserved key
	 * IMemento.internal.id, so the ID also shows up among the string entries. Save is triggered by
	 * createChild, by putString and once more here.
	 */
	@Override
	public IVelreviaMemento createChild(final String childType, final String id) {
		// if there is some child setting with the given type and id then
		// delete it before creating a new one with same type and id.
		Iterator<EOVelreviaMemento> childrenIterator = children.iterator();
		while (childrenIterator.hasNext()) {
			final EOVelreviaMemento child = childrenIterator.next();
			// Children with this type but a null ID are kept, since a null ID never matches.
			if (child.type.equals(childType)) {
				if (child.getID() != null && child.getID().equals(id)) {
					childrenIterator.remove();
				}
			}
		}

		// create the child setting
		IVelreviaMemento child = createChild(childType);
		child.putString("IMemento.internal.id", id);

		// inform parent setting system that it has to perform the save method.
		saveListener.save();

		// return the newly created child setting object
		return child;
	}

	@Override
	public IVelreviaMemento getChild(final String type) {
		// Returns the first match in the current list order, which writeChildrenToXML may have
		// re-sorted.
		IVelreviaMemento[] s = getChildren(type);
		if (s.length > 0) {
			return s[0];
		} else {
			return null;
		}
	}

	@Override
	public IVelreviaMemento getChild(final String type, final String id) {
		IVelreviaMemento[] s = getChildren(type);
		for (final IVelreviaMemento velreviaMemento : s) {
			// A null id never matches, so getChild(type, null) returns null.
			if (velreviaMemento.getID() != null && velreviaMemento.getID().equals(id)) {
				return velreviaMemento;
			}
		}
		return null;
	}

	@Override
	public IVelreviaMemento[] getChildren(final String type) {
		// Filters on exact type; every child needs a non-null type for this equals call.
		Collection<EOVelreviaMemento> c = new ArrayList<EOVelreviaMemento>();
		for (final EOVelreviaMemento setting : children) {
			if (setting.type.equals(type)) {
				c.add(setting);
			}
		}

		IVelreviaMemento[] mementos = new IVelreviaMemento[c.size()];
		int nr = 0;
		for (final IVelreviaMemento memento : c) {
			mementos[nr++] = memento;
		}

		return mementos;
	}

	@Override
	public IVelreviaMemento[] getChildren() {
		// All children in list order, regardless of type.
		return children.toArray(new IVelreviaMemento[children.size()]);

	}

	@Override
	public Float getFloat(final String key) {
		// The cast expects the floats list to hold only EOFloatWithKey entries.
		EOFloatWithKey fwk = (EOFloatWithKey) getObject(floats, key);
		if (fwk != null) {
			return fwk.getFloat();
		} else {
			return null;
		}
	}

	@Override
	public String getID() {
		// The ID is only a string entry under the reserved key set by createChild(type, id).
		return getString("IMemento.internal.id");
	}

	@Override
	public Integer getInteger(final String key) {
		EOEncodableObjectWithRole object = getObject(integers, key);
		// Returns null both for an unknown key and for an entry of another class.
		if (object != null && object instanceof EOInteger) {
			EOInteger iwk = (EOInteger) object;
			return iwk.getInteger();
		} else {
			return null;
		}
	}

	@Override
	public String getString(final String key) {
		EOEncodableObjectWithRole object = getObject(strings, key);
		if (object != null && object instanceof EOString) {
			EOString swk = (EOString) object;
			return swk.getString();
		} else {
			return null;
		}
	}

	public Boolean getBoolean(final String key) {
		EOEncodableObjectWithRole object = getObject(booleans, key);
		if (object != null && object instanceof EOBoolean) {
			EOBoolean bwk = (EOBoolean) object;
			return bwk.getBoolean();
		} else {
			return null;
		}
	}

	/**
	 * Linear scan that returns the first entry whose role equals the key, or null. addObject keeps
	 * roles unique for entries added through it.
	 */
	private EOEncodableObjectWithRole getObject(final EOList<EOEncodableObjectWithRole> list, final String role) {
		for (final EOEncodableObjectWithRole owr : list) {
			if (owr.getRole().equals(role)) {
				return owr;
			}
		}
		return null;
	}

	private void addObject(final EOList<EOEncodableObjectWithRole> list, final EOEncodableObjectWithRole owr) {
		// Replacing instead of updating moves the key to the end of the list; writing sorts the
		// list again.
		EOEncodableObjectWithRole existing = getObject(list, owr.getRole());
		if (existing != null) {
			list.remove(existing);
		}
		list.add(owr);
	}

	@Override
	public String getTextData() {
		return textNode;
	}

	@Override
	public void putFloat(final String key, final float value) {
		// Each put builds a new wrapper whose role is the key, replaces the old entry and then
		// notifies the listener.
		EOFloatWithKey fwk = new EOFloatWithKey(key, new Float(value));
		addObject(floats, fwk);
		saveListener.save();
	}

	@Override
	public void putInteger(final String key, final int value) {
		EOInteger iwk = new EOInteger(new Integer(value), key);
		addObject(integers, iwk);
		saveListener.save();
	}

	@Override
	public void putMemento(final IVelreviaMemento memento) {
		assert false : "not implemented";
	}

	@Override
	public void putString(final String key, final String value) {
		EOString swk = new EOString(value, key);
		addObject(strings, swk);
		saveListener.save();
	}

	public void putBoolean(final String key, final boolean value) {
		EOBoolean bwk = new EOBoolean(value, key);
		addObject(booleans, bwk);
		saveListener.save();
	}

	@Override
	public void putTextData(final String data) {
		// Text is stored as an attribute, not a child element, so it does not count in
		// hasChildren.
		this.textNode = data;
		saveListener.save();
	}

	public String getRequesterID() {
		return requesterID;
	}

	public String getType() {
		return type;
	}

	@Override
	protected void appendAttributesToXML(final WriteContext writeContext) throws EXEncoderException {
		// Written in the order type, text, requester ID; setAttributeFromXML maps the same three
		// names back.
		super.appendAttrToXML(writeContext, TYPE_TAG, type);
		super.appendAttrToXML(writeContext, TEXTNODE_TAG, textNode);
		super.appendAttrToXML(writeContext, REQUESTER_ID_TAG, requesterID);
	}

	@Override
	protected boolean setAttributeFromXML(final String name, final String value) {
		// Does not consult the base class; any other name returns false.
		if (name.equals(REQUESTER_ID_TAG)) {
			this.requesterID = value;
			return true;
		} else if (name.equals(TEXTNODE_TAG)) {
			this.textNode = value;
			return true;
		} else if (name.equals(TYPE_TAG)) {
			this.type = value;
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean hasChildren() {
		// Reports children if any of the five lists has entries; text and IDs are attributes and
		// do not count.
		if (children.isEmpty() && floats.isEmpty() && integers.isEmpty() && strings.isEmpty() && booleans.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void writeChildrenToXML(final WriteContext writeContext, final int depth) throws EXEncoderException {
		// Each list is sorted in place before writing, so both the XML and the in-memory order end
		// up sorted. Sections always come out as strings, floats, integers, booleans, then
		// children.
		Collections.sort(this.strings, ROLE_COMPARATOR);
		this.strings.writeXMLBody(writeContext, depth);

		Collections.sort(this.floats, ROLE_COMPARATOR);
		this.floats.writeXMLBody(writeContext, depth);

		Collections.sort(this.integers, ROLE_COMPARATOR);
		this.integers.writeXMLBody(writeContext, depth);

		Collections.sort(this.booleans, ROLE_COMPARATOR);
		this.booleans.writeXMLBody(writeContext, depth);

		// write children sorted by type and id
		Collections.sort(this.children, MEMENTO_COMPARATOR);
		this.children.writeXMLBody(writeContext, depth);
	}

	/**
	 * Lists are recognized by their role: the four value lists replace the current ones, while
	 * childMementos is appended to the final children list.
	 */
	@Override
	protected boolean addChildFromXML(final EncodableObjectBase newChild) {
		// TODO: further type check necessary?
		if (newChild instanceof EOList) {
			@SuppressWarnings("unchecked")
			EOList<EOEncodableObjectWithRole> list = (EOList<EOEncodableObjectWithRole>) newChild;

			if (list.getRole().equals(STRINGS_TAG)) {
				this.strings = list;
				return true;
			} else if (list.getRole().equals(FLOATS_TAG)) {
				this.floats = list;
				return true;
			} else if (list.getRole().equals(INTEGERS_TAG)) {
				this.integers = list;
				return true;
			} else if (list.getRole().equals(BOOLEANS_TAG)) {
				this.booleans = list;
				return true;
			} else if (list.getRole().equals(CHILDREN_TAG)) {
				// The raw cast lets the list of role objects be added as mementos.
				this.children.addAll((EOList) list);
				return true;
			}

		} else if (newChild instanceof EOVelreviaMemento) {
			this.children.add((EOVelreviaMemento) newChild);
		}
		return false;
	}

	public boolean writeFile(final File file) {
		boolean success = false;
		try {
			// If the file cannot be opened, FileOutputStream throws FileNotFoundException and this
			// returns false without logging.
			BufferedOutputStream b_out = new BufferedOutputStream(new FileOutputStream(file));
			success = write(b_out, true);
		} catch (FileNotFoundException e) {
			success = false;
		}

		return success;
	}

	private boolean write(final OutputStream b_out, final boolean formatOutput) {
		try {
			// Serialization locks this memento, so callers synchronized on it cannot interleave;
			// closing happens after the lock is released.
			synchronized (this) {
				writeToXMLStream(b_out, formatOutput);
			}
			b_out.close();
			return true;
		} catch (Exception e) {
			logger.error("could not write stakeholder modifications to file", e);
			return false;
		}
	}

}
