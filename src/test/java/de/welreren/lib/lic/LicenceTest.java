/*
 * Tests licence handling without a signed licence file. A written licence file is rejected at the
 * signature check, so reading finds no deployed file and fills neither map. User licences are
 * added into one UserLicense, where expired entries drop out of the count after one day of grace
 * and overlapping periods chain into one validity span. Module licences join periods that meet,
 * ValidityHelper intersects two periods with open ends, and LicenseFileReaderStatus renders
 * per-directory file states as HTML and finds them again by file.
 */
package de.welreren.lib.lic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrevia.lib.java.collectionmaps.MapMap;
import com.velrevia.lib.java.tuples.Tuple;

import de.welreren.lib.lic.LicenseFileReader.LicenseFileReaderLicenseFileStatus;
import de.welreren.lib.lic.LicenseFileReader.LicenseFileReaderStatus;
import de.welreren.lib.lic.LicenseFileReader.LicenseFileReaderUserLicenseStatus;
import de.welreren.lib.lic.ValidityHelper.NrOfLicensesAndValidity;
import de.welreren.lib.security.Security;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Licence files and the validity rules of user and module licences. The signature keys stay placeholders,
 * so no licence file is accepted; the licence rules are tested behind that check.
 */
class LicenceTest {

	/**
	 * One day in milliseconds, kept as a long so that multiples such as 40 * DAY (3,456,000,000)
	 * stay exact rather than overflowing the int range.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * The same value stands for an unlimited count, a start since ever and an end never, as the
	 * constructors and addLicense calls below use it.
	 */
	private static final long UNLIMITED = NrOfLicensesAndValidity.UNLIMITED;

	@Test
	void licenceFileWithoutValidSignatureIsSkipped(@TempDir final File root) throws Exception {
		// readLicenseFiles is given the root and looks in RELATIVE_DIRECTORY beneath it, so the
		// file must lie in that subdirectory.
		final File dir = new File(root, LicenseFileReader.RELATIVE_DIRECTORY);
		dir.mkdir();
		// A binary prefix goes before the licence text, which is written in ISO-8859-1 and names
		// the local hostname, so that the text alone would grant COCKPIT users and the Reports
		// module.
		final ByteArrayOutputStream content = new ByteArrayOutputStream();
		content.write(47);
		content.write(new byte[47 + 2]);
		content.write(("LIC-1\nhostname " + LicenseFileReader.getHostname() + "\nvalid from 01/01/2000\nexpires never\n"
				+ "user licenses: COCKPIT unlimited\npermitted module: COCKPIT Reports\n").getBytes(StandardCharsets.ISO_8859_1));
		final File licenceFile = new File(dir, "site.lic");
		Files.write(licenceFile.toPath(), content.toByteArray());

		// Asserting the failed signature first ties the empty results below to the signature check
		// rather than to the licence text.
		assertFalse(Security.verifySignature(licenceFile));
		final Map<String, UserLicense> users = new HashMap<>();
		final MapMap<String, String, ModuleLicense> modules = new MapMap<>();
		// A file that fails its signature is skipped entirely, so the reader reports that no
		// licence file is deployed.
		assertEquals("There are no license files deployed.", LicenseFileReader.readLicenseFiles(root, users, modules));
		assertTrue(users.isEmpty());
		assertNull(modules.get("COCKPIT", "Reports"));
	}

	@Test
	void userLicencesAddUpAndExpireAfterOneDayOfGrace() {
		final long now = System.currentTimeMillis();
		// The count is 5 + 2 + 4 = 11: the 3 that ended two days ago are past the one-day grace
		// and drop out, the 4 that ended half a day ago are still within it, and the 2 that start
		// in five days are counted already.
		final UserLicense licence = new UserLicense("COCKPIT", 5, now - 10 * DAY, now + 10 * DAY);
		licence.addLicenses(3, now - 30 * DAY, now - 2 * DAY);
		licence.addLicenses(2, now + 5 * DAY, now + 40 * DAY);
		licence.addLicenses(4, now - 30 * DAY, now - DAY / 2);
		assertEquals(11, licence.getLicenseCount());
		// at least one licence is valid without a gap until the end of the overlapping later period
		assertEquals(new Timestamp(now + 40 * DAY), licence.getExpiryDateForSingleLicense());
		// The validity also chains backwards: the period from day -30 to day -2 overlaps the base
		// period starting at day -10, so the start moves back to day -30 even though those
		// licences no longer count.
		assertEquals(new Timestamp(now - 30 * DAY), licence.getValidFromDateForSingleLicense());

		// An unlimited count absorbs any added licences, and the open ends come back as the shared
		// constants themselves, as assertSame checks.
		final UserLicense unlimited = new UserLicense("COCKPIT", (int) UNLIMITED, UNLIMITED, UNLIMITED);
		unlimited.addLicenses(3, now - DAY, now + DAY);
		assertEquals(UNLIMITED, unlimited.getLicenseCount());
		assertSame(ValidityHelper.EXPIRES_NEVER_TIMESTAMP, unlimited.getExpiryDateForSingleLicense());
		assertSame(ValidityHelper.VALID_SINCE_EVER_TIMESTAMP, unlimited.getValidFromDateForSingleLicense());

		// Ended two days ago, beyond the one day of grace: no licence is counted and no expiry is
		// reported.
		final UserLicense expired = new UserLicense("COCKPIT", 5, now - 10 * DAY, now - 2 * DAY);
		assertEquals(0, expired.getLicenseCount());
		assertNull(expired.getExpiryDateForSingleLicense());
		// A licence that only starts tomorrow reports no valid-from date.
		assertNull(new UserLicense("COCKPIT", 5, now + DAY, now + 2 * DAY).getValidFromDateForSingleLicense());
	}

	@Test
	void moduleLicencePeriodsJoinWhenTheyMeet() {
		final long now = System.currentTimeMillis();
		// The period ending at day 20 begins where the first one ends, tomorrow, so the two join
		// from day -10 to day 20; the open-ended period starting at day 30 leaves a gap after day
		// 20 and so does not extend the expiry.
		final ModuleLicense module = new ModuleLicense("Reports", now - 10 * DAY, now + DAY);
		module.addLicense(now + 20 * DAY, now + DAY);
		module.addLicense(UNLIMITED, now + 30 * DAY);
		assertEquals(new Timestamp(now + 20 * DAY), module.getExpiryDate());
		assertEquals(new Timestamp(now - 10 * DAY), module.getValidFromDate());

		// A period open since ever up to tomorrow and a never-ending one starting now overlap, so
		// together they are open at both ends.
		final ModuleLicense sinceEver = new ModuleLicense("Reports", UNLIMITED, now + DAY);
		sinceEver.addLicense(UNLIMITED, now);
		assertSame(ValidityHelper.EXPIRES_NEVER_TIMESTAMP, sinceEver.getExpiryDate());
		assertSame(ValidityHelper.VALID_SINCE_EVER_TIMESTAMP, sinceEver.getValidFromDate());
	}

	@Test
	void commonValidityPeriodTreatsSinceEverAndNeverAsOpenEnds() {
		final Timestamp t1 = new Timestamp(1000);
		final Timestamp t2 = new Timestamp(2000);
		final Timestamp t3 = new Timestamp(3000);
		final Timestamp ever = ValidityHelper.VALID_SINCE_EVER_TIMESTAMP;
		final Timestamp never = ValidityHelper.EXPIRES_NEVER_TIMESTAMP;
		// Arguments are the start and end of the first period, then of the second; an open end
		// yields to the other period's bound, so since-ever to never intersected with t1 to t2
		// gives t1 to t2.
		assertPeriod(t1, t2, ValidityHelper.getLongestCommonValidityPeriod(ever, never, t1, t2));
		assertPeriod(t2, t3, ValidityHelper.getLongestCommonValidityPeriod(t1, t3, t2, never));
		assertPeriod(t1, t2, ValidityHelper.getLongestCommonValidityPeriod(ever, t2, t1, t3));
		// Periods that only touch at t2 share no time and give null, as do periods where one ends
		// at t1 before the other starts at t2.
		assertNull(ValidityHelper.getLongestCommonValidityPeriod(t1, t2, t2, t3));
		assertNull(ValidityHelper.getLongestCommonValidityPeriod(t2, never, ever, t1));
	}

	/**
	 * Checks identity, since the common period is expected to reuse the Timestamp objects passed
	 * in.
	 */
	private static void assertPeriod(final Timestamp start, final Timestamp end, final Tuple<Timestamp, Timestamp> period) {
		assertSame(start, period.getT1());
		assertSame(end, period.getT2());
	}

	@Test
	void statusReportListsEachFileOfADirectory(@TempDir final File dir) {
		final LicenseFileReaderStatus status = new LicenseFileReaderStatus();
		final LicenseFileReaderLicenseFileStatus fileStatus = new LicenseFileReaderLicenseFileStatus();
		fileStatus.licenseFile = new File(dir, "site.lic");
		fileStatus.licenseFileID = "LIC-1";
		final LicenseFileReaderUserLicenseStatus users = new LicenseFileReaderUserLicenseStatus();
		users.applicationName = "COCKPIT";
		// A count and an expiry of -1 are expected to read as unlimited and never in the report.
		users.userCount = -1;
		users.expiryDate = -1;
		fileStatus.userLicenses.add(users);
		fileStatus.problems.add("Duplicate license file ID");
		status.addLicenseFileStatus(dir, fileStatus);

		final String html = status.getStatusHTML();
		// Each expected part is searched on its own, so the test fixes the fragments and not their
		// layout; the directory path heads the section, the file has no module licences and shows
		// a none cell, and each problem is prefixed by a dash and ends with a line break.
		for (final String part : List.of(dir.getAbsolutePath(), "<TD>site.lic</TD><TD>LIC-1</TD>",
				"- COCKPIT: unlimited (expires: never)", "<TD>none</TD>", "- Duplicate license file ID<BR>")) {
			assertTrue(html.contains(part), part + " missing in " + html);
		}
		// Lookup matches directory and file name together: another name in the same directory, or
		// the same name in another directory, finds nothing.
		assertSame(fileStatus, status.getStatusForSpecificFile(new File(dir, "site.lic")));
		assertNull(status.getStatusForSpecificFile(new File(dir, "other.lic")));
		assertNull(status.getStatusForSpecificFile(new File(new File(dir, "elsewhere"), "site.lic")));
	}
}
