/*
 * Base SWT VerifyListener that vetoes edits to a Text unless the text they would produce is a
 * number or an accepted partial form. verifyText builds that text, asks the subclass's
 * parseNumber, then lets a leading minus, one decimal point or a subclass canInsert case through.
 * The constructor flags, signed or not and with a decimal point or not, decide which partial forms
 * pass.
 */
package de.welreren.lib.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public abstract class NumberVerifyListener implements VerifyListener {
    public static final char MINUS = '-';
    /**
     * Holds the decimal point character, not a comma.
     */
    public static final char COMMA = '.';

    private final Text text;
    private final boolean unsigned;
    private final boolean withComma;

    public NumberVerifyListener(Text text, boolean unsigned, boolean withComma) {
        assert text != null : "text must not be null"; //$NON-NLS-1$
        this.text = text;
        this.unsigned = unsigned;
        this.withComma = withComma;
    }

    /**
     * Backspace and delete return early, leaving doit at its SWT default of true.
     */
    @Override
    public void verifyText(VerifyEvent e) {
        if (isAlwaysAllowedChar(e.character)) {
            return;
        }
        String content = text.getText();
        String firstPart = ""; //$NON-NLS-1$
        String lastPart = ""; //$NON-NLS-1$
        // Splices e.text into the current text between e.start and e.end; for example, typing "5"
        // at 1 in "12" gives "152".
        if (e.start > 0) {
            firstPart = content.substring(0, e.start);
        }
        if (e.end < content.length()) {
            lastPart = content.substring(e.end);
        }

        content = firstPart + e.text + lastPart;
        // An edit that empties the field skips every check and keeps doit unchanged.
        if (content.length() > 0) {
            // first try to parse:
            try {
                parseNumber(content);
                // no exception > ok
                e.doit = true;
            } catch (final NumberFormatException nfe) {
                // parsing failed > reject
                e.doit = false;
            }

            // A lone "-" fails to parse, so the final OR can still accept a minus, a decimal point
            // or a case the subclass allows, passing it the caret position and the text before and
            // after the edit.
            if (canInsertDigit() && isDigit(e.text)) {
                try {
                    parseNumber(content);
                    // no exception > ok
                    e.doit = true;
                } catch (final NumberFormatException nfe) {
                    // parsing failed > reject
                    e.doit = false;
                }
            }

            // minus and comma are not (directly) parsable -> check type and position:
            e.doit = e.doit //
                            || (canInsertMinus() && isMinus(e.text)) //
                            || (canInsertComma() && isComma(e.text)) //
                            || canInsert(e.text, text.getCaretPosition(), text.getText(), content);
        }

    }

    protected abstract void parseNumber(String numberAsString) throws NumberFormatException;

    protected abstract boolean canInsert(String stringToInsert, final int position, String stringBeforeInsertion, String stringAfterInsertion);

    private boolean isAlwaysAllowedChar(char character) {
        // bs, del:
        if ((character == SWT.BS) || (character == SWT.DEL)) {
            return true;
        }

        return false;
    }

    /**
     * True when every character is a digit; for example "42" passes and a single "x" fails.
     */
    protected boolean isDigit(String s) {
        for (int i = 0; i < s.length(); i++) {
            final int ch = s.charAt(i);
            final boolean isDigitChar = (("0123456789").indexOf(ch) >= 0); // $NON-NLS-1$
            if (!isDigitChar) {
                if ((i > 0) || (s.length() == 1)) {
                    // a non-digit is only allowed as first char of a longer string:
                    return false;
                }
                // check firstChar is -0-9
                if ((ch != '-') || unsigned || (ch == COMMA) && withComma) {
                    return false;
                }
            }
        }
        return true;

    }

    private boolean canInsertDigit() {
        // False only when the caret is at the start and the text already holds a minus.
        final boolean can = (text.getCaretPosition() > 0) || (text.getText().indexOf('-') < 0);
        return can;
    }

    private boolean isMinus(String s) {
        if (s.length() == 1) {
            if (s.charAt(0) == '-') {
                return true;

            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    private boolean canInsertMinus() {
        // A minus is allowed only in signed mode, with the caret at the start, and when none is
        // present yet.
        final boolean can = !unsigned && (text.getCaretPosition() == 0) && (text.getText().indexOf('-') < 0);
        return can;
    }

    private boolean canInsertComma() {
        // A decimal point needs decimal mode, a caret past the start and no point yet.
        final boolean can = withComma && (text.getCaretPosition() > 0) && (text.getText().indexOf(COMMA) < 0);
        return can;
    }

    private boolean isComma(String s) {
        if (s.length() == 1) {
            if (s.charAt(0) == '.') {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }
}
