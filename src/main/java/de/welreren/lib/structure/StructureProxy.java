/*
 * Builds an in-memory copy of a provider's parent/child graph by wrapping each provider object in
 * a StructureElementProxy and linking the proxies. The map wrappedToProxy ties each provider
 * object to its single proxy. The public methods take provider objects, look up their proxies and
 * pass them to the inherited update, create and remove operations. Relation edits change only the
 * proxies' own lists and are logged as plain Relations between the wrapped objects. Ancestry
 * checks and the type hint still go to the provider.
 */
package de.welreren.lib.structure;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A StructureProxy provides the opportunity to traverse the relations represented
 * by another structure. The StructureProxies implementation of getParents() and
 * getChildren() uses the data provided by the original structure. Additionally
 * the StructureProxy logs all changes.
 */
public class StructureProxy extends StructureLogging {

	private final static ILogger LOGGER = Logger.getLogger(StructureProxy.class);

	/**
	 * Holds every proxy in the order the provider listed its elements; this is the collection
	 * getAllElements returns.
	 */
	private final Collection structureElementProxies;
	/**
	 * Maps each provider object to its proxy. It must stay in step with structureElementProxies,
	 * as removeProxiedElement does.
	 */
	private final Map wrappedToProxy;
	private final IStructureProvider structureProvider;

	public StructureProxy(IStructureProvider structureProvider) {
		super();
		assert structureProvider != null : "relationProvider is null";
		this.structureProvider = structureProvider;

		// Every proxy has to exist before any linking starts, because the second loop looks up
		// parents and children in wrappedToProxy.
		final Collection structureElementsToWrap = structureProvider.getAllElements();
		final int sizeHint = structureElementsToWrap.size();

		structureElementProxies = new ArrayList(sizeHint);
		wrappedToProxy = new HashMap(sizeHint);

		for (Iterator wrapIterator = structureElementsToWrap.iterator(); wrapIterator.hasNext();) {
			final Object structureElementToWrap = wrapIterator.next();
			final StructureElementProxy proxy = new StructureElementProxy(structureElementToWrap);
			structureElementProxies.add(proxy);
			wrappedToProxy.put(structureElementToWrap, proxy);
		}

		for (Iterator proxyIterator = structureElementProxies.iterator(); proxyIterator.hasNext();) {
			final StructureElementProxy currentProxy = (StructureElementProxy) proxyIterator.next();
			final Object currentWrappedElement = currentProxy.getWrappedElement();

			// A null result from the provider is treated as having no parents.
			Collection wrappedParentElements = structureProvider.getParents(currentWrappedElement);
			if (wrappedParentElements == null) {
				wrappedParentElements = Collections.EMPTY_LIST;
			}
			// Each provider parent link is added once, on both proxies, while the child is being
			// processed.
			for (Iterator parentIterator = wrappedParentElements.iterator(); parentIterator.hasNext();) {
				final Object wrappedParentElement = parentIterator.next();
				final StructureElementProxy parentProxy = (StructureElementProxy) wrappedToProxy
						.get(wrappedParentElement);
				currentProxy.addParent(parentProxy);
				parentProxy.addChild(currentProxy);
			}

			Collection wrappedChildElements = structureProvider.getChildren(currentWrappedElement);
			if (wrappedChildElements == null) {
				wrappedChildElements = Collections.EMPTY_LIST;
			}
			// A child is linked here only when the provider returns null for its parents.
			// Otherwise the child's own parent loop adds the link. Example: with getParents(B) =
			// {A} and getChildren(A) = {B}, processing A skips B and processing B links A and B,
			// so the pair is added once. If getParents(B) is null, A's loop adds it instead.
			for (Iterator childIterator = wrappedChildElements.iterator(); childIterator.hasNext();) {
				final Object wrappedChildElement = childIterator.next();
				/*
				 * relations of children whose parents are known to the provider
				 * have already been created by the parent loop
				 */
				if (structureProvider.getParents(wrappedChildElement) == null) {
					final StructureElementProxy childProxy = (StructureElementProxy) wrappedToProxy
							.get(wrappedChildElement);
					currentProxy.addChild(childProxy);
					childProxy.addParent(currentProxy);
				}
			}
		}
	}

	/**
	 * Returns the live internal list of proxies, not provider objects.
	 */
	public Collection getAllProxyElements() {
		return getAllElements();
	}
	
	/**
	 * Each provider object must already have a proxy. With assertions disabled, an unknown object
	 * becomes a null entry in the list.
	 */
	public void updateProxiedElementsRelations(Collection elementsToUpdate) {
		assert elementsToUpdate != null : "elementsToUpdate is null";
		super.updateElementsRelations(getStructureElements(elementsToUpdate));
	}

	public void removeProxiedElementsRelations(Collection elementsToRemove) {
		assert elementsToRemove != null : "elementsToRemove is null";
		super.removeElementsRelations(getStructureElements(elementsToRemove));
	}

	public void removeProxiedElementRelations(Object elementToRemove) {
		assert elementToRemove != null : "elementToRemove is null";
		super.removeElementRelations(getStructureElement(elementToRemove));
	}

	/**
	 * Relations are removed while the proxy is still registered, and only then is the proxy
	 * dropped from both the list and the map.
	 */
	public void removeProxiedElement(Object elementToRemove) {
		assert elementToRemove != null : "elementToRemove is null";
		StructureElementProxy proxyToRemove = getStructureElement(elementToRemove);
		super.removeElementRelations(proxyToRemove);
		structureElementProxies.remove(proxyToRemove);
		wrappedToProxy.remove(elementToRemove);
	}

	public void createProxiedElementsRelations(Collection elementsToCreate) {
		assert elementsToCreate != null : "elementsToCreate is null";
		super.createElementsRelations(getStructureElements(elementsToCreate));
	}

	private Collection getStructureElements(Collection wrappedElements) {
		Collection wrappingElements = new ArrayList(wrappedElements.size());
		for (Iterator iterator = wrappedElements.iterator(); iterator.hasNext();) {
			final Object wrappedElement = iterator.next();
			StructureElementProxy wrappingElement = getStructureElement(wrappedElement);
			wrappingElements.add(wrappingElement);
		}
		return wrappingElements;
	}

	/**
	 * The assertion runs only when assertions are enabled. Without them an unknown object yields
	 * null.
	 */
	private StructureElementProxy getStructureElement(Object wrappedElement) {
		StructureElementProxy wrappingElement = (StructureElementProxy) wrappedToProxy.get(wrappedElement);
		assert wrappingElement != null : "element is not an element of the structure";
		return wrappingElement;
	}

	protected int getNumberOfElements() {
		return structureElementProxies.size();
	}

	protected Collection getAllElements() {
		return structureElementProxies;
	}

	/**
	 * Links both proxies and logs the change in terms of the wrapped objects. The provider itself
	 * is not changed.
	 */
	protected void createRelation(StructuredRelation relation) {
		final StructureElementProxy child = (StructureElementProxy) relation.getChild();
		final StructureElementProxy parent = (StructureElementProxy) relation.getParent();
		child.addParent(parent);
		parent.addChild(child);
		logRelationCreation(getWrappedRelation(child, parent));
	}

	protected void removeRelation(StructuredRelation relation) {
		final StructureElementProxy child = (StructureElementProxy) relation.getChild();
		final StructureElementProxy parent = (StructureElementProxy) relation.getParent();
		// A self-relation is only logged as an error, and removal still continues.
		if(child == parent){
			LOGGER.error("child == parent");
		}
		child.removeParent(parent);
		parent.removeChild(child);
		logRelationRemoval(getWrappedRelation(child, parent));
	}

	/**
	 * Builds a fresh child-first Relation from the wrapped objects so the log never holds proxies.
	 */
	private Relation getWrappedRelation(StructureElementProxy child, StructureElementProxy parent) {
		final Object wrappedChild = child.getWrappedElement();
		final Object wrappedParent = parent.getWrappedElement();
		final Relation wrappedRelation = new Relation(wrappedChild, wrappedParent);
		return wrappedRelation;
	}

	/**
	 * Answers from the provider's relations, not from the proxy links edited in this class.
	 */
	protected boolean isAncestor(IStructureElement ancestor, IStructureElement descendant) {
		final Object wrappedAncestor = ((StructureElementProxy) ancestor).getWrappedElement();
		final Object wrappedDescendant = ((StructureElementProxy) descendant).getWrappedElement();
		return structureProvider.isAncestor(wrappedAncestor, wrappedDescendant);
	}

	protected int getStructureTypeHint() {
		return structureProvider.getStructureTypeHint();
	}


	/*
	 * A StructureElementProxy provides the opportunity to access the children and
	 * parents of its originating object. It keeps no information about further
	 * relations maintained by a RelationProvider.
	 */
	public static class StructureElementProxy implements IStructureElement {

		/**
		 * Never null, as the constructor asserts. Parents and children are kept as lists of
		 * proxies.
		 */
		private final Object wrappedElement;
		private final Collection childElements = new ArrayList();
		private final Collection parentElements = new ArrayList();

		/**
		 * Package-private, so proxies are created only inside this package, such as by the
		 * StructureProxy constructor.
		 */
		StructureElementProxy(Object elementToWrap) {
			super();
			assert elementToWrap != null : "elementToWrap is null";
			this.wrappedElement = elementToWrap;
		}

		/**
		 * Returns the live list. Changes made by addParent and removeParent are visible through
		 * it.
		 */
		public Collection getParents() {
			return parentElements;
		}

		public Collection getChildren() {
			return childElements;
		}

		/**
		 * Duplicates are rejected only by the assertion, so with assertions disabled a child can
		 * be listed twice.
		 */
		void addChild(StructureElementProxy child) {
			assert child != null : "child is null";
			assert !childElements.contains(child) : "child is already a child element";
			childElements.add(child);
		}

		/**
		 * A duplicate parent is checked even with assertions disabled: both wrapped elements are
		 * logged and a NullPointerException is thrown before anything is added.
		 */
		void addParent(StructureElementProxy parent) {
			assert parent != null : "parent is null";
			if(parentElements.contains(parent)){
				LOGGER.error("Parent: " + parent.wrappedElement);
				LOGGER.error("Child: " + wrappedElement);
				throw new NullPointerException();
			}
			assert !parentElements.contains(parent) : "parent is already a parent element";
			parentElements.add(parent);
		}

		/**
		 * The removal takes out the first equal entry, and proxies use identity equality.
		 */
		void removeChild(StructureElementProxy child) {
			assert child != null : "child is null";
			assert childElements.contains(child) : "child is not a child element";
			childElements.remove(child);
		}

		void removeParent(StructureElementProxy parent) {
			assert parent != null : "parent is null";
			assert parentElements.contains(parent) : "parent is not a parent element";
			parentElements.remove(parent);
		}

		public Object getWrappedElement() {
			return wrappedElement;
		}
	}
}
