package de.welreren.psc.client.dialogs.admin.swt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.viewers.LabelProvider;
import org.junit.jupiter.api.Test;

/**
 * The find field's filter of the user and group administration: the dialogs pass "*" and the lower-cased
 * text, the filter matches the row's label from its start, ignoring case, with a "*" added at the end.
 */
class LabelTextMatchFilterTest {

	private static final String ADMINISTRATOR = "Main Administrator   (Administrator)";

	@Test
	void matchesTheLabelIgnoringCaseAndLetsAllPassWithoutText() {
		final LabelTextMatchFilter filter = new LabelTextMatchFilter(new LabelProvider());
		for (final String all : new String[] { null, "", "*", " ** " }) {
			filter.setFilter(all);
			assertTrue(filter.select(null, null, "anything"), "pattern " + all);
		}
		filter.setFilter("*" + "ADMIN".toLowerCase());
		assertTrue(filter.select(null, null, ADMINISTRATOR));
		assertFalse(filter.select(null, null, "John Doe   (jdoe)"));
		filter.setFilter("admin");
		assertFalse(filter.select(null, null, ADMINISTRATOR), "without a leading * only from the start");
		assertTrue(filter.select(null, null, "Administrators   (Administrators)"));
	}
}
