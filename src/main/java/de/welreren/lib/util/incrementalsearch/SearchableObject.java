/*
 * Wraps a domain item together with a lazily generated search string held through a SoftReference.
 * The garbage collector may therefore drop the string under memory pressure, and it is rebuilt on
 * the next request. Equality and hash code come from the domain item alone, so the static helpers'
 * HashSets hold at most one wrapper per item.
 */
package de.welreren.lib.util.incrementalsearch;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashSet;

/**
 * An object of type <code>D</code> which may be searchable.
 */
public class SearchableObject<D> {

  private final D domainItem;
  private SoftReference<String> searchStringRef;


  public SearchableObject(D o) {
    assert (null != o) : "o must not be null";
    domainItem = o;
  }

  public static <DT> Collection<DT> getDomainItems(Collection<SearchableObject<DT>> searchableObjects) {
    // Equal domain items collapse into one entry, so the result may be smaller than the input.
    Collection<DT> domainItems = new HashSet<DT>(searchableObjects.size() * 2);
    for (SearchableObject<? extends DT> element : searchableObjects) {
      domainItems.add(element.getDomainItem());
    }
    return domainItems;
  }

  public static <DT> Collection<SearchableObject<DT>> createSearchableObjects(Collection<DT> domainItems) {
    Collection<SearchableObject<DT>> searchableObjects = new HashSet<SearchableObject<DT>>(domainItems.size() * 2);
    for (DT element : domainItems) {
      searchableObjects.add(new SearchableObject<DT>(element));
    }
    return searchableObjects;
  }

  /**
   * The <code>searchStringGenerator</code> will be invoked if
   * no search string is cached.
   * 
   * @param searchStringGenerator
   * @return A search string.
   */
  public String getAndCacheSearchStringRepresentation(ISearchStringGenerator<D> searchStringGenerator) {
    // If the reference was cleared or never set, the generator runs again. A null result is stored
    // too, so the generator is called again on the next request.
    String searchString = getSearchString();
    if (null == searchString)  {
      searchString = searchStringGenerator.getSearchString(getDomainItem());
      setSearchString(searchString);
    }
    return searchString;
  }

  /**
   * Seeds the cache, so the generator is not called until the reference is cleared.
   */
  public SearchableObject(D o, String searchString) {
    this(o);
    setSearchString(searchString);
  }

  private String getSearchString() {
    return searchStringRef != null ? searchStringRef.get() : null;
  }

  public D getDomainItem() {
    return domainItem;
  }

  private void setSearchString(String searchString) {
    this.searchStringRef = new SoftReference<String>(searchString);
  }

  /**
   * Two objects of this class are considered equal if the underlying
   * domain item is the same.
   */
  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object o) {
    if ((o == null) || !(o instanceof SearchableObject<?>))
      return false;

    return ((SearchableObject)o).getDomainItem().equals(getDomainItem());
  }

  @Override
  public int hashCode() {
    return getDomainItem().hashCode();
  }
}
