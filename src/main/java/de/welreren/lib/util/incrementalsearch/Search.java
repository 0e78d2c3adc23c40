/*
 * Represents one query and its state: the text as typed, its normalized form, the
 * algorithm-specific preprocessed form, the set of matching searchable objects, and delta packets
 * not yet applied to that set. The normalized form is fixed at construction. Result set and
 * pending list are returned live, so callers change them directly.
 */
package de.welreren.lib.util.incrementalsearch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class Search<DT> {

  private String plainQueryString;
  private final String normalizedQueryString;
  private Object preprocessedQueryString;
  private final HashSet<SearchableObject<DT>> searchResult;
  private final List<DeltaPacket<DT>> unconsideredSearchInputDeltaPackets;

  public Search(String queryString, Object preprocessedQueryString) {
    this.plainQueryString = queryString;
    this.normalizedQueryString = SearchStringNormalizer.normalizeString(queryString);
    this.preprocessedQueryString = preprocessedQueryString;
    this.searchResult = new HashSet<SearchableObject<DT>>();
    this.unconsideredSearchInputDeltaPackets = new ArrayList<DeltaPacket<DT>>();
  }

  public String getPlainQueryString() {
    return plainQueryString;
  }

  public void setPlainQueryString(String queryString) {
    assert (null != queryString);
    // For example, a search built from "Foo  Bar" normalizes to "foo bar" and accepts "foo bar "
    // but not "foo baz"; this is checked only when assertions are enabled.
    assert (SearchStringNormalizer.normalizeString(queryString).equals(normalizedQueryString)); // "queryString does not normalize to the passed search string"
    this.plainQueryString = queryString;
  }

  public String getNormalizedQueryString() {
    return normalizedQueryString;
  }

  public void setPreprocessedQueryString(Object preprocessedQueryString) {
    this.preprocessedQueryString = preprocessedQueryString;
  }
  public Object getPreprocessedQueryString() {
    return preprocessedQueryString;
  }

  public Collection<SearchableObject<DT>> getSearchResult() {
    return searchResult;
  }

  public List<DeltaPacket<DT>> getUnconsideredSearchInputDeltaPackets() {
    return unconsideredSearchInputDeltaPackets;
  }

  /**
   * Counts the adds and mods of all unconsidered delta packets.
   */
  public int pendingMatches() {
    // Null adds or mods count as zero. For example, packets with 3 adds and 2 mods, and with 1 add
    // and null mods, give 6.
    int numberOfMatches = 0;
    for (DeltaPacket<DT> unconsideredDeltaPacket : unconsideredSearchInputDeltaPackets) {
      numberOfMatches += (null == unconsideredDeltaPacket.getAdds() ? 0 :
          unconsideredDeltaPacket.getAdds().size());
      numberOfMatches += (null == unconsideredDeltaPacket.getMods() ? 0 :
          unconsideredDeltaPacket.getMods().size());
      // Dels are not counted.
    }
    return numberOfMatches;
  }
}
