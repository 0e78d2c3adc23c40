/*
 * Produces the text that a domain item is searched by.
 */
package de.welreren.lib.util.incrementalsearch;

public interface ISearchStringGenerator<ContentType> {

  public String getSearchString(ContentType searchableObjectDomainItem);

}
