package de.welreren.lib.util.incrementalsearch;

import java.util.Collection;
import java.util.HashSet;

/**
 * SEARCH_RESULT_ALL is itself an empty set, so telling it from an empty result needs an identity
 * check.
 */
public interface ISearchCallback {

  /**
   * All elements are considered as matches.
   */
  public static final Collection<?> SEARCH_RESULT_ALL = new HashSet<Object>();

  /**
   * @param searchResult The domain items which match the current search or
   *          SEARCH_RESULT_ALL.
   */
  public void setSearchResult(Collection<?> searchResult);

}
