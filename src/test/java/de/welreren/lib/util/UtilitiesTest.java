/*
 * Tests small helpers of the library: string condensing to a wanted length, a lock blocking a
 * second thread, comparators for dates and longs, joined labels, and date parsing by locale and
 * time zone.
 */
package de.welreren.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welreren.lib.localisation.ConcatenatingLabelProvider;
import de.welreren.lib.localisation.DateFormatHelper;
import de.welreren.lib.localisation.ILabelProvider;
import de.welreren.lib.localisation.LabelProviderUnlocalisedString;
import de.welreren.lib.util.valueranges.ILong;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The small helpers of the library: condensed strings, the lock, comparators, labels and dates.
 */
class UtilitiesTest {

	@Test
	void longStringsAreCondensedToTheWantedLength() {
		// The result has exactly the wanted length: 6 characters are 3 kept plus three dots.
		assertEquals("abc...", StringCondenser.cutOffEnd("abcdefghij", 6));
		assertEquals("...hij", StringCondenser.cutOffFront("abcdefghij", 6));
		// Out of the middle, the kept characters are split between both ends with any odd one at
		// the front: 7 leaves 2 + 2, 8 leaves 3 + 2.
		assertEquals("ab...ij", StringCondenser.cutOutMiddle("abcdefghij", 7));
		assertEquals("abc...ij", StringCondenser.cutOutMiddle("abcdefghij", 8));
		assertEquals("short", StringCondenser.cutOutMiddle("short", 8));
		// The file name stays whole and the directory is cut at its end: 8 + 3 + 9 characters make
		// 20.
		assertEquals("/home/us.../file.txt", StringCondenser.denseFileName("/home/user/documents/", "file.txt", 20, '/'));
		assertEquals("/tmp/file.txt", StringCondenser.denseFileName("/tmp/", "file.txt", 20, '/'));
		// When even the name does not fit, the directory is dropped and the name is cut in the
		// middle: 8 + 3 + 7 characters make 18.
		assertEquals("a-long-l...ame.txt", StringCondenser.denseFileName("/tmp/", "a-long-long-file-name.txt", 18, '/'));
	}

	@Test
	void lockIsHeldUntilReleased() throws Exception {
		final Lock lock = new Lock();
		lock.acquire();
		final CountDownLatch acquired = new CountDownLatch(1);
		final Thread other = new Thread(() -> {
			lock.acquire();
			acquired.countDown();
			lock.release();
		});
		other.start();
		// The other thread still waits after 200 ms, so the lock is held until the first thread
		// releases it.
		assertFalse(acquired.await(200, TimeUnit.MILLISECONDS));
		lock.release();
		assertTrue(acquired.await(10, TimeUnit.SECONDS));
		other.join();
		// Acquiring again succeeds only because the other thread released the lock after taking
		// it.
		lock.acquire();
		lock.release();
	}

	@Test
	void comparatorsOrderDatesAndLongs() {
		final List<Date> dates = new ArrayList<>(List.of(new Date(3000), new Date(1000), new Date(2000)));
		dates.sort(DateComparator.getDefault());
		assertEquals(List.of(new Date(1000), new Date(2000), new Date(3000)), dates);

		final ILong unset = new ILong() {
			@Override
			public Long getValue() {
				return null;
			}

			@Override
			public void setValue(final Long newValue) {
				// not changed
			}
		};
		final List<Object> longs = new ArrayList<>(Arrays.asList(7L, unset, -2L, 7L));
		longs.sort(LongComparator.getDefault());
		// An ILong whose value is null sorts before every number, and the stable sort keeps the
		// two 7s in place.
		assertEquals(Arrays.asList(unset, -2L, 7L, 7L), longs);
	}

	@Test
	void labelsAreJoinedAndDatesParsedInTheExpectedLocale() {
		final ILabelProvider label = new ConcatenatingLabelProvider(new LabelProviderUnlocalisedString("Server "),
				new LabelProviderUnlocalisedString("A"));
		assertEquals("Server A", label.getLabel(Locale.GERMAN));

		final TimeZone utc = TimeZone.getTimeZone("UTC");
		final DateFormatHelper dates = DateFormatHelper.getDefault();
		// UTC is given so the expected instants are exact; German dates put the day first, English
		// ones the month, a time may follow, and unparsable text gives null.
		assertEquals(Date.from(java.time.Instant.parse("2020-12-24T00:00:00Z")), dates.parse("24.12.2020", Locale.GERMAN, utc));
		assertEquals(Date.from(java.time.Instant.parse("2020-12-24T13:45:00Z")), dates.parse("24.12.2020 13:45", Locale.GERMAN, utc));
		assertEquals(Date.from(java.time.Instant.parse("2020-12-24T00:00:00Z")), dates.parse("12/24/2020", Locale.ENGLISH, utc));
		assertEquals(null, dates.parse("tomorrow", Locale.GERMAN, utc));
	}
}
