/*
 * Restricts an SWT Text to double input, signed and with a decimal point: an edit passes when the
 * result parses as a finite double, or is a partial exponent form accepted by canInsert.
 */
package de.welreren.lib.util;

import org.eclipse.swt.widgets.Text;

public class DoubleVerifyListener extends NumberVerifyListener {

    private final char[] expoChars = {'e', 'E'};

    public DoubleVerifyListener(Text text) {
        super(text, false, true);
    }

    @Override
    protected void parseNumber(String numberAsString) throws NumberFormatException {
        // Overflowing input such as "1e999" parses to infinity and is rejected, so only finite
        // values pass.
        final double value = Double.parseDouble(numberAsString);
        if ((value == Double.POSITIVE_INFINITY) || (value == Double.NEGATIVE_INFINITY)) {
            throw new NumberFormatException("overflow");
        }
    }

    @Override
    protected boolean canInsert(String stringToInsert, final int position, String stringBeforeInsertion, String stringAfterInsertion) {
        // Needs the caret past the start and exactly one of e or E present, not as the first
        // character.
        if ((position > 0) //
                        && (containsOnlyOneOf(stringAfterInsertion, expoChars)) //
                        && (!isFirst(stringAfterInsertion, expoChars))) {
            // Example: typing "e" into "1.5" gives "1.5e", which fails to parse but passes here.
            if (isAtTheEnd(stringAfterInsertion, expoChars) //
                            && (stringToInsert.indexOf("-", 1) < 0) //
                            && (stringToInsert.indexOf("+", 1) < 0)) {
                return true;
            } else {
                // Example: "1.5e-" passes because dropping its sign leaves an exponent letter at
                // the end.
                if (stringAfterInsertion.endsWith("-") //
                                || stringAfterInsertion.endsWith("+")) {
                    return isAtTheEnd(stringAfterInsertion.substring(0, stringAfterInsertion.length() - 1), expoChars);
                }
            }
        }
        return false;
    }

    private boolean isFirst(String afterInsertion, char[] characters) {
        for (char element : characters) {
            if (afterInsertion.indexOf(element) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the first occurrence, so "1e5e" does not count as ending in an exponent letter.
     */
    private boolean isAtTheEnd(String afterInsertion, char character) {
        if (afterInsertion.indexOf(character) == afterInsertion.length() - 1) {
            return true;
        }
        return false;
    }

    private boolean isAtTheEnd(String afterInsertion, char[] characters) {
        for (char element : characters) {
            if (isAtTheEnd(afterInsertion, element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when exactly one of the characters occurs, any number of times; none or both give
     * false.
     */
    private boolean containsOnlyOneOf(String afterInsertion, char[] characters) {
        boolean canInsertExpo = false;
        for (char element : characters) {
            final int index = afterInsertion.indexOf(element);
            if (index > -1) {
                if (canInsertExpo) {
                    canInsertExpo = false;
                    break;
                }
                canInsertExpo = true;
            }
        }
        return canInsertExpo;
    }

}
