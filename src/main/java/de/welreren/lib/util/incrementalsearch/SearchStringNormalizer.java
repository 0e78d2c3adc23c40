/*
 * Normalizes query text by trimming it, collapsing each whitespace run to one space and
 * lowercasing it, with the compiled pattern cached per thread.
 */
package de.welreren.lib.util.incrementalsearch;

import java.util.regex.Pattern;

public class SearchStringNormalizer {

  private static final String SPACE_PATTERN = "\\s+";
  private static ThreadLocal<Pattern> COMPILED_SPACE_PATTERN = new ThreadLocal<Pattern>() {
    protected synchronized Pattern initialValue() {
      return Pattern.compile(SPACE_PATTERN);
    }
  };
  private static final String SINGLE_SPACE = " ";

  public static String normalizeString(String string) {
    // For example, "  Foo   Bar " becomes "foo bar"; toLowerCase uses the default locale.
    String normalizedString = string.trim();
    normalizedString = COMPILED_SPACE_PATTERN.get().matcher(normalizedString).replaceAll(SINGLE_SPACE);
    return normalizedString.toLowerCase();
  }
}
