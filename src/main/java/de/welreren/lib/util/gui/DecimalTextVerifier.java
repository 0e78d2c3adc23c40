package de.welreren.lib.util.gui;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * DecimalTextVerifier --- checks if the input of a text field is a
 * decimal number.
 * <p>
 * Permissible input:
 * <ul>
 * <li>0 to 9
 * <li>decimal separator
 * <li>minus sign
 * <li>backspace
 * <li>delete
 * </ul>
 * <p>
 * The number of decimal places can be set with the constructor or with the
 * subsequent method void setNumberOfDecimals (int). Are more signs than after
 * the decimal separator allowed lost input signs.
 */
public class DecimalTextVerifier implements VerifyListener {

    /**
     * Marker whether only positive numbers may be input
     */
    boolean onlyPositiveNumbers = false;

    /**
     * Format to check the inputted number
     */
    DecimalFormat decimalFormater = (DecimalFormat) NumberFormat.getInstance();

    /**
     * Number of allowed decimals after the decimal separator
     */
    int numberOfDecimals = 0;

    /**
     * Core string of that letters consists of the decimal number
     */
    static final String MATCH_STRING_CORE = "0123456789";

    /**
     * String of that the decimal number can consist
     */
    String matchString;

    /**
     * Decimal separator, taken from the decimal format
     */
    char decimalSymbol;

    /**
     * Pattern
     */
    Pattern realNumberPattern;

    /**
     * Constructor
     * <ul>
     * <li>set the marker for negative numbers
     * <li>set the decimal separator
     * <li>determine the number of decimal places
     * </ul>
     * <p>
     * With ONLY_POSITIVE_NUMBERS is determined whether negative numbers are
     * input.
     * <p>
     * With NUMBER_OF_DECIMALS the permissible number of decimal places after
     * the decimal separator is set
     * <ul>
     * <li> == 0 there is no decimal separator and decimals
     * <li> means NUMBER_OF_DECIMALS decimal places were allowed
     * </ul>
     * <p>
     * NUMBER_OF_DECIMALS >= 0
     *
     * @param onlyPositives   true, if no negative numbers
     *                        are allowed
     * @param numberDecimals number of decimal places
     */
    public DecimalTextVerifier (boolean onlyPositives, int numberDecimals) {
        onlyPositiveNumbers = onlyPositives;
        decimalSymbol = this.decimalFormater.getDecimalFormatSymbols().getDecimalSeparator();
        matchString = MATCH_STRING_CORE + this.decimalSymbol;
        if (!onlyPositiveNumbers) {
            matchString = matchString + "-";
            }
        setNumberOfDecimals(numberDecimals);
    }


    /**
     * Sets the number of decimal places
     * <p>
     * If, for example, for the variable NUMBER_OF_DECIMALS a 2 is given, two
     * decimal places are allowed after the decimal separator; any further
     * input is rejected.
     *
     * @param decimals permissible number of decimal places
     */
    public void setNumberOfDecimals (int decimals) {
        numberOfDecimals = decimals;

        String regex = new String ("");
        if (!onlyPositiveNumbers) {
            regex += "-?";
            }

        // The integer part accepts any run of digits, including none, so "" and ",5" style inputs
        // also match here.
        regex += "[1-9]*[0-9]*{1}";

        if (numberOfDecimals > 0) {
            // The separator sits in a character class so that a '.' separator is matched
            // literally. With 0 decimals no separator group is added, so any separator fails the
            // pattern.
            regex += "(" + "[" + decimalSymbol + "][0-9]*)?";
            }

        realNumberPattern = Pattern.compile (regex);
    }


    /**
     * Checks whether the entered text is correct.
     */
    @Override
    public void verifyText (VerifyEvent e) {
        // Backspace and delete are accepted before any check, so deleting is never blocked, even
        // when the remaining text would fail the pattern.
        if ((e.keyCode == SWT.BS) || (e.keyCode == SWT.DEL)) {
            e.doit = true;
            return;
            }

        // For widgets other than Text, doit is left as it was.
        if (!(e.widget instanceof Text)) {
            return;
            }

        Text text = (Text) e.widget;
        String input = text.getText();
        // Rejected by default. Only the explicit accept paths below let the edit through.
        e.doit = false;

        // 1. create the result string
        String result2Check = input.substring (0, e.start) + e.text
                              + input.substring (e.end);

        // An empty field is accepted so the user can clear the value completely.
        if (result2Check.equals ("")) {
            e.doit = true;
            return;
            }


        // 2. Prove to be the entire "number candidates"

        Matcher m = realNumberPattern.matcher (result2Check);
        boolean res = m.matches();

        if (res == false) {
            e.doit = false;
            return;
            }

        // A lone minus cannot be parsed as a number but is needed as the first keystroke of a
        // negative value. The pattern already rejected it if negatives are not allowed.
        if (result2Check.equals ("-")) {
            e.doit = true;
            return;
            }

        // 3. Prove the correctto the number so far
        try {
            ParsePosition pp = new ParsePosition (0);
            Number number = decimalFormater.parse (result2Check, pp);

            // parse stops at the first character it cannot use. An index short of the full length
            // means part of the text would be silently dropped, so the edit is rejected.
            if ((number == null) || (pp.getIndex() < result2Check.length())) {
                e.doit = false;
                return;
                }

            // 4. Monitor the number of decimal places
            int pointIndex = result2Check.indexOf (decimalSymbol);

            if (pointIndex != -1) {
                e.doit = true;


                // test, if there are more than one decimal separator
                if (result2Check.indexOf (decimalSymbol, pointIndex + 1) != -1 ) { // position afterwards
                    e.doit = false;
                    return;
                    }


                // test the number of decimal places
                String decimals = result2Check.substring (pointIndex + 1);
                // With 2 decimals, "3,14" passes but "3,141" is rejected because it has three
                // digits after the separator.
                if (decimals.length () > numberOfDecimals) {
                    e.doit = false;
                    return;
                    }
                }

            e.doit =true;
            return;
            }
        catch (NullPointerException nex) {
            // by parse()... on the dialog problems processes
            e.doit = false;
            return;
            }
    }
}
