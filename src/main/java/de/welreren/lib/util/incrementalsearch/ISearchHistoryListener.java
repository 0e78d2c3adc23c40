/*
 * Receives the updated list of past search strings whenever it changes.
 */
package de.welreren.lib.util.incrementalsearch;

import java.util.List;

public interface ISearchHistoryListener {
  
  public void searchHistoryChanged(List<String> searchHistory);

}
