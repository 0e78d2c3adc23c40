/*
 * Checks that the integer helper rejects "12a" and that its error message then names the given
 * field, or uses a generic subject when the name is null.
 */
package de.welreren.lib.util.valueranges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class ValueRangeHelperIntegerTest {

	@Test
	void errorMessageComesFromTheBundle() {
		final ValueRangeHelperInteger helper = new ValueRangeHelperInteger(null);
		assertFalse(helper.check("12a"));
		assertEquals("Port must be an integer number.", helper.getErrorMessage("Port"));
		assertEquals("The value must be an integer number.", helper.getErrorMessage(null));
	}
}
