/*
 * Implements literal substring search on top of java.util.regex. processString escapes every regex
 * metacharacter in the typed text and compiles the result, and matchSubstring finds the first
 * occurrence. The Object passed to matchSubstring must be the Pattern returned by processString.
 */
package de.welreren.lib.util.incrementalsearch;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaStdRegexSearch implements ISearchAlgorithm {
  
  /**
   * Matches substring and returns the match offset
   * 
   * @param string
   * @param pattern
   * @param processedPattern
   * @return 0..n -> Matching substring found, match.offset == i-th position in string.
   * -1 -> no match found
   */
  public int matchSubstring(String string, String pattern, Object processedPattern) {

    assert (null != processedPattern);

    int result = 0;

    // An empty query matches at offset 0 without using the pattern.
    if (pattern.length() == 0) {
      result = 0;
    } else {
      Pattern p = (Pattern) processedPattern;
      Matcher m = p.matcher(string);
      if (m.find()) {
        result = m.start();
      } else {
        result = -1;
      }
    }
    return result;
  }

  
  public Pattern processString(String typedPattern) {

    final StringBuilder javaRegexpPatternBuilder = new StringBuilder();

    // Each metacharacter gets a backslash, so "a.b" becomes a\.b and matches only a literal dot,
    // not any character; searching "xa.b" then gives 1.
    for (int i=0; i<typedPattern.length(); i++) {
      final char typedChar = typedPattern.charAt(i);
      switch (typedChar) {
        case '.':
        case '*':
        case '+':
        case '?':
        case '^':
        case '$':
        case '|':
        case '(':
        case ')':
        case '[':
        case ']':
        case '{':
        case '}':
        case '\\':
          javaRegexpPatternBuilder.append('\\').append(typedChar);
          break;
        default:
          javaRegexpPatternBuilder.append(typedChar);
      }
    }
    return Pattern.compile(javaRegexpPatternBuilder.toString());
  }  
}
