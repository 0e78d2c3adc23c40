/*
 * Tests value range helpers that check text entered by a user, convert it into a typed value in a
 * holder and format it back for display. Each helper writes through a small holder or value
 * object, and its setPersistentValue result tells whether the stored value changed, stayed the
 * same or was refused. After check, getErrorMessage describes the last checked input, and the
 * message is empty once a check passes.
 */
package de.welreren.lib.util.valueranges;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrevia.lib.java.SetterSuccess;

import de.welreren.lib.localisation.LabelProviderUnlocalisedString;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Typed values entered as text: checked, stored in their persistent location, shown formatted.
 */
class ValueRangeHelpersTest {

	/**
	 * Minimal int holder that lets the discrete helper store the chosen position and lets the test
	 * read it back.
	 */
	private static final class IntHolder implements IInteger {
		private int value;

		@Override
		public int getValue() {
			return this.value;
		}

		@Override
		public void setValue(final int value) {
			this.value = value;
		}
	}

	/**
	 * Holder for a boxed long, used for durations in milliseconds and for timestamps; its value
	 * starts as null.
	 */
	private static final class LongHolder implements ILong {
		private Long value;

		@Override
		public Long getValue() {
			return this.value;
		}

		@Override
		public void setValue(final Long value) {
			this.value = value;
		}
	}

	@Test
	void discreteValueIsChosenFromTheListedNames() {
		final IntHolder priority = new IntHolder();
		// The listed names map to positions 0, 1 and 2, in the order given here.
		final ValueRangeHelperDiscrete helper = new ValueRangeHelperDiscrete(new DiscreteValue[] {
				new DiscreteValue(new LabelProviderUnlocalisedString("low")),
				new DiscreteValue(new LabelProviderUnlocalisedString("medium")),
				new DiscreteValue(new LabelProviderUnlocalisedString("high")) }, priority, Locale.ENGLISH);

		assertArrayEquals(new String[] { "low", "medium", "high" }, helper.getPossibleValues());
		assertEquals(SetterSuccess.VALUE_CHANGED, helper.setPersistentValue("high"));
		// "high" is the third listed name, so the stored position is 2.
		assertEquals(2, priority.getValue());
		// Setting the name that is already stored reports no change rather than a new value.
		assertEquals(SetterSuccess.VALUE_DID_NOT_CHANGE, helper.setPersistentValue("high"));
		assertEquals("high", helper.getDisplayFormat());

		// An unlisted name is refused, and the position stored before is kept, as the next line
		// shows.
		assertEquals(SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED, helper.setPersistentValue("extreme"));
		assertEquals(2, priority.getValue());
		assertFalse(helper.check("extreme"));
		assertEquals("The value of Priority must be one of the listed values.", helper.getErrorMessage("Priority"));
		assertEquals("The value must be one of the listed values.", helper.getErrorMessage(null));
		assertTrue(helper.check("low"));
		// The message is empty here because it follows the last check, which passed for "low".
		assertEquals("", helper.getErrorMessage("Priority"));
	}

	@Test
	void durationsAreKeptInMillisecondsAndShownInTheirUnit() {
		final LongHolder millis = new LongHolder();
		// A helper built without a unit works in hours, which is why "2 h" displays as "2".
		final ValueRangeHelperDuration hours = new ValueRangeHelperDuration(millis);
		assertEquals(SetterSuccess.VALUE_CHANGED, hours.setPersistentValue("2 h"));
		// Two hours is 2 × 60 × 60 × 1000 = 7,200,000 milliseconds.
		assertEquals(2 * 60 * 60 * 1000L, millis.getValue());
		assertEquals("2", hours.getDisplayFormat());
		assertEquals("2 h", hours.getDisplayFormatWithUnit());
		// A bare number is read in the helper's own unit, so "2" means the same 2 hours and
		// nothing changes.
		assertEquals(SetterSuccess.VALUE_DID_NOT_CHANGE, hours.setPersistentValue("2"));
		// Negative durations are refused, which leaves the stored value untouched.
		assertEquals(SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED, hours.setPersistentValue("-1"));

		// a working day has 8 hours unless told otherwise
		final ValueRangeHelperDuration days = new ValueRangeHelperDuration(ValueRangeHelperDuration.UNIT_DAYS, millis);
		days.setDurationInSpecificUnit(ValueRangeHelperDuration.UNIT_DAYS, 2);
		// Two days at the default 8 hours per working day give 16 hours.
		assertEquals(16, days.getDurationInSpecificUnit(ValueRangeHelperDuration.UNIT_HOURS));
		assertEquals("2 d", days.getDisplayFormatWithUnit());
		// With the third factor at 24, two days become 2 × 24 = 48 hours.
		days.setConversionFactors(0, 0, 24);
		days.setDurationInSpecificUnit(ValueRangeHelperDuration.UNIT_DAYS, 2);
		assertEquals(48, days.getDurationInSpecificUnit(ValueRangeHelperDuration.UNIT_HOURS));

		assertFalse(hours.check("-3 h"));
		assertEquals("Break must not be negative.", hours.getErrorMessage("Break"));
		// A fraction is refused even without a unit, because only whole units are accepted.
		assertFalse(hours.check("1.5"));
		assertEquals("The duration must be a whole number of time units.", hours.getErrorMessage(null));
		assertTrue(hours.check("3 h"));
		assertEquals("", hours.getErrorMessage(null));
	}

	@Test
	void textValuesAreCheckedAndFormatted() {
		final LongHolder date = new LongHolder();
		final ValueRangeHelperTimestamp day = new ValueRangeHelperTimestamp(date, false);
		// Parsing uses the given locale; the German form is day.month.year.
		assertEquals(SetterSuccess.VALUE_CHANGED, day.setPersistentValue("24.12.2020", Locale.GERMAN));
		assertEquals("24.12.2020", day.getDisplayFormat(Locale.GERMAN));
		// The same stored instant is shown in each locale's own date form.
		assertEquals("12/24/2020", day.getDisplayFormat(Locale.ENGLISH));
		assertFalse(day.check("soon", Locale.GERMAN));
		assertEquals(SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED, day.setPersistentValue("soon", Locale.GERMAN));
		assertEquals("Start must be a valid date and time.", day.getErrorMessage("Start"));

		final ValueString name = new ValueString("old");
		final ValueRangeHelperNonEmptyString nonEmpty = new ValueRangeHelperNonEmptyString(name);
		// Empty text is refused, so "old" stays in the value object.
		assertEquals(SetterSuccess.NEW_VALUE_COULD_NOT_BE_APPLIED, nonEmpty.setPersistentValue(""));
		assertEquals("old", name.getValue());
		assertEquals("The value of Name must not be empty.", nonEmpty.getErrorMessage("Name"));

		final ValueRangeHelperStringWithProposals proposals = new ValueRangeHelperStringWithProposals(List.of("a", "b"), name, true);
		// The list starts with an empty entry and the current value, followed by the proposals in
		// their given order.
		assertArrayEquals(new String[] { "", "old", "a", "b" }, proposals.getPossibleValues());
		// Surrounding spaces are trimmed before storing, so the next call with "new" reports no
		// change.
		assertEquals(SetterSuccess.VALUE_CHANGED, proposals.setPersistentValue(" new "));
		assertEquals("new", name.getValue());
		assertEquals(SetterSuccess.VALUE_DID_NOT_CHANGE, proposals.setPersistentValue("new"));
	}
}
