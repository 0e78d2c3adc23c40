/*
 * Restricts an SWT Text to int input: an edit passes when the resulting text parses with
 * Integer.parseInt, or, when not unsigned, is a lone leading minus; canInsert adds nothing.
 */
package de.welreren.lib.util;

import org.eclipse.swt.widgets.Text;

public class IntegerVerifyListener extends NumberVerifyListener {

    public IntegerVerifyListener(Text text, boolean unsigned) {
        super(text, unsigned, false);
    }

    @Override
    protected void parseNumber(String numberAsString) throws NumberFormatException {
        Integer.parseInt(numberAsString);
    }

    @Override
    protected boolean canInsert(String stringToInsert, final int position, String stringBeforeInsertion, String stringAfterInsertion) {
        return false;
    }

}
