/*
 * Keeps encodable objects in one ArrayList, writes them as child elements in list order and, when
 * decoding, appends each decoded child to the end of that same list. Every List method hands on to
 * that list, so what callers add, remove or reorder through the List interface is exactly what
 * gets written. Elements decoded from XML and elements added in code end up side by side in the
 * one store.
 */
package de.welreren.lib.xml.encoding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list of encodable objects, written as {@code <List role="...">} with the elements as child
 * elements in list order. The optional role tells lists within the same parent apart.
 * <p>
 * The list operations are those of an {@link ArrayList}; {@code equals} and {@code hashCode} stay
 * those of the object, like for every other encodable object.
 */
public class EOList<T extends EncodableObjectBase> extends EOEncodableObjectWithRole implements List<T> {

	private static final String XML_NAME = "List"; //$NON-NLS-1$

	/**
	 * The only store behind both the List methods and the XML encoding; the field is final, so
	 * iterators and sub-lists taken from it stay tied to what gets written.
	 */
	private final ArrayList<T> elements = new ArrayList<T>();

	public EOList() {
		super(XML_NAME);
	}

	/**
	 * The role is set after the base constructor, which takes only the element name.
	 */
	public EOList(final String role) {
		super(XML_NAME);
		setRole(role);
	}

	public EOList(final XMLContext xmlContext) {
		super(XML_NAME, xmlContext);
	}

	/**
	 * The elements are copied in, so later changes to the given collection do not reach this list;
	 * no role is set, and a null collection throws NullPointerException.
	 */
	public EOList(final Collection<? extends T> elements) {
		super(XML_NAME);
		this.elements.addAll(elements);
	}

	//-------------
	// CHILDS
	//-------------
	@Override
	protected boolean hasChildren() {
		// Follows the current contents, so a list emptied after decoding reports no children.
		return !this.elements.isEmpty();
	}

	@Override
	protected void writeChildrenToXML(final WriteContext writeContext, final int depth) throws EXEncoderException {
		// Each element writes its own body, with the depth passed on unchanged, in list order, so
		// decoding the children in document order rebuilds the same order.
		for (final T element : this.elements) {
			element.writeXMLBody(writeContext, depth);
		}
	}

	/**
	 * Because of erasure the cast is not checked at run time, so any decoded child is accepted
	 * here without its type being verified against T.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected boolean addChildFromXML(final EncodableObjectBase newChild) {
		this.elements.add((T) newChild);
		// Returning true reports the child as taken, unlike EOValue, which refuses every child.
		return true;
	}

	//-------------
	// List
	//-------------
	@Override
	public int size() {
		return this.elements.size();
	}

	@Override
	public boolean isEmpty() {
		return this.elements.isEmpty();
	}

	@Override
	public boolean contains(final Object o) {
		return this.elements.contains(o);
	}

	@Override
	public Iterator<T> iterator() {
		// The iterator is fail-fast: changing the list while writeChildrenToXML walks it throws
		// ConcurrentModificationException.
		return this.elements.iterator();
	}

	@Override
	public Object[] toArray() {
		return this.elements.toArray();
	}

	@Override
	public <A> A[] toArray(final A[] a) {
		return this.elements.toArray(a);
	}

	@Override
	public boolean add(final T e) {
		return this.elements.add(e);
	}

	@Override
	public boolean remove(final Object o) {
		return this.elements.remove(o);
	}

	@Override
	public boolean containsAll(final Collection<?> c) {
		return this.elements.containsAll(c);
	}

	@Override
	public boolean addAll(final Collection<? extends T> c) {
		return this.elements.addAll(c);
	}

	@Override
	public boolean addAll(final int index, final Collection<? extends T> c) {
		return this.elements.addAll(index, c);
	}

	@Override
	public boolean removeAll(final Collection<?> c) {
		return this.elements.removeAll(c);
	}

	@Override
	public boolean retainAll(final Collection<?> c) {
		return this.elements.retainAll(c);
	}

	@Override
	public void clear() {
		this.elements.clear();
	}

	@Override
	public T get(final int index) {
		return this.elements.get(index);
	}

	@Override
	public T set(final int index, final T element) {
		return this.elements.set(index, element);
	}

	@Override
	public void add(final int index, final T element) {
		this.elements.add(index, element);
	}

	@Override
	public T remove(final int index) {
		return this.elements.remove(index);
	}

	@Override
	public int indexOf(final Object o) {
		return this.elements.indexOf(o);
	}

	@Override
	public int lastIndexOf(final Object o) {
		return this.elements.lastIndexOf(o);
	}

	@Override
	public ListIterator<T> listIterator() {
		return this.elements.listIterator();
	}

	@Override
	public ListIterator<T> listIterator(final int index) {
		return this.elements.listIterator(index);
	}

	@Override
	public List<T> subList(final int fromIndex, final int toIndex) {
		// The sub-list is a view of the store, so changes made through it change what is encoded.
		return this.elements.subList(fromIndex, toIndex);
	}
}
