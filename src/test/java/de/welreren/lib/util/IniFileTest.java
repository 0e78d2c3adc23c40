/*
 * Tests that IniFile properties written and stored are read back by a new instance on the same
 * path, that removed properties vanish from the file, and which defaults missing properties give.
 */
package de.welreren.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Settings kept in an ini file survive a new instance, as the remembered login does.
 */
@SuppressWarnings("deprecation")
class IniFileTest {

	@Test
	void propertiesArePersisted(@TempDir final File dir) {
		// The file lies in a subdirectory that does not exist yet, so the round trip also covers
		// creating it on store.
		final String path = new File(dir, "state/client.ini").getPath();
		final IniFile ini = new IniFile(path);
		// A missing property reads as an empty string, or as true when read as a boolean.
		assertEquals("", ini.getStringProperty("user"));
		assertTrue(ini.getBoolProperty("remember"));
		// The value holds an equals sign with spaces, so it checks that values containing the
		// separator come back unchanged.
		ini.setProperty("user", "alice = admin");
		ini.setProperty("remember", false);
		ini.setProperty("password", "secret");
		ini.store();

		final IniFile reread = new IniFile(path);
		assertEquals("alice = admin", reread.getStringProperty("user"));
		assertFalse(reread.getBoolProperty("remember"));
		// Only a stored removal reaches the file, which the third instance then reads without the
		// password.
		reread.removeProperty("password");
		reread.store();

		final IniFile third = new IniFile(path);
		assertFalse(third.hasProperty("password"));
		assertEquals("none", third.getProperty("password", "none"));
		assertTrue(third.hasProperty("user"));
	}
}
