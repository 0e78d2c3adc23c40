/*
 * Tests IntegerVerifyListener and DoubleVerifyListener on SWT text fields: each key is inserted at
 * the end, and the listener refuses insertions that would no longer form a valid number. A fresh
 * shell is created before and disposed after each test.
 */
package de.welreren.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Number fields reject what the user types unless it still makes a number. Needs a display (Xvfb where there is none).
 */
class NumberVerifyListenerTest {

	private Shell shell;

	@BeforeEach
	void openShell() {
		this.shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void closeShell() {
		this.shell.dispose();
	}

	/**
	 * Moving the caret to the end before each insert appends every key; a refused key leaves the
	 * text as it was.
	 */
	private static String type(final Text text, final String... keys) {
		for (final String key : keys) {
			text.setSelection(text.getCharCount());
			text.insert(key);
		}
		return text.getText();
	}

	@Test
	void integerFieldTakesDigitsAndALeadingMinusOnlyWhenSigned() {
		final Text signed = new Text(this.shell, SWT.SINGLE);
		signed.addVerifyListener(new IntegerVerifyListener(signed, false));
		// With false a minus is taken only in front: of - 1 a 2 . - the letter, the point and the
		// second minus are refused, giving -12.
		assertEquals("-12", type(signed, "-", "1", "a", "2", ".", "-"));

		final Text unsigned = new Text(this.shell, SWT.SINGLE);
		unsigned.addVerifyListener(new IntegerVerifyListener(unsigned, true));
		// With true no minus is taken at all, and letters are refused, giving 34.
		assertEquals("34", type(unsigned, "-", "3", "x", "4"));
		// Text set by code goes through the listener too; eleven digits exceed the int range up to
		// 2147483647 and are refused, leaving 34.
		unsigned.setText("99999999999");
		assertEquals("34", unsigned.getText());
	}

	@Test
	void doubleFieldTakesOneDecimalPointAndAnExponent() {
		final Text text = new Text(this.shell, SWT.SINGLE);
		text.addVerifyListener(new DoubleVerifyListener(text));
		// Of the keys, the second point, the capital E after an exponent, the letter x and a
		// second e are refused; the minus after e is taken as the exponent's sign, giving -1.5e-3.
		assertEquals("-1.5e-3", type(text, "-", "1", ".", "5", ".", "e", "-", "E", "3", "x", "e"));
	}
}
