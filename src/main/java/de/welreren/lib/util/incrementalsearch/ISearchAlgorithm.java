package de.welreren.lib.util.incrementalsearch;

/**
 * The result of processString is handed back to matchSubstring with each test string, so query
 * preparation can be done once.
 */
public interface ISearchAlgorithm {

  /**
   * @param queryString The search string.
   * @return An optimized pattern or the query string.
   */
  public Object processString(String queryString);

  /**
   * @param testString The string under test
   * @param queryString The search string which can contain search algorithm specific syntax.
   * @param processedQueryString The processed representation of queryString (see {@link ISearchAlgorithm#processString(String)})
   * @return 0..n -> Matching substring found, match.offset == i-th position in testString.
   *         -1 -> no match found
   */
  public int matchSubstring(String testString, String queryString, Object processedQueryString);

}
