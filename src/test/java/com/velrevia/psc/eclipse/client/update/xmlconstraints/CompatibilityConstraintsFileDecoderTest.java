/*
 * Tests the compatibility constraints decoder on real files in a temporary directory. Each test
 * passes only the inner XML to a helper, which wraps it in a root element and a UTF-8 declaration,
 * writes it and decodes it. A valid file must give feature and plug-in constraints whose
 * availability, singleton flag and version rules match what the XML says. A file that is rejected
 * must give null, not an exception.
 */
package com.velrevia.psc.eclipse.client.update.xmlconstraints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrevia.psc.eclipse.client.update.xmlconstraints.ItemConstraint.Availability;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server's compatibilityconstraints.xml as the compatibility check reads it: feature and plug-in
 * constraints with their availability, singleton flag and version rules, and files it refuses.
 */
class CompatibilityConstraintsFileDecoderTest {

	/** The ten version rules, each with a version that satisfies it and one that does not (reference 1.2.3). */
	private static final String[][] RULES = {
		{ "isCompatibleWith", "1.9.0", "2.0.0" },
		{ "isEquivalentTo", "1.2.9", "1.3.0" },
		{ "isGreaterOrEqualTo", "1.2.3", "1.2.2" },
		{ "isGreaterThan", "1.2.4", "1.2.3" },
		{ "isPerfect", "1.2.3", "1.2.4" },
		{ "notIsCompatibleWith", "2.0.0", "1.9.0" },
		{ "notIsEquivalentTo", "1.3.0", "1.2.9" },
		{ "notIsGreaterOrEqualTo", "1.2.2", "1.2.3" },
		{ "notIsGreaterThan", "1.2.3", "1.2.4" },
		{ "notIsPerfect", "1.2.4", "1.2.3" },
	};

	/**
	 * JUnit injects a new temporary directory for each test method, so files written by one test
	 * never reach another.
	 */
	@TempDir
	File dir;

	/**
	 * Every call writes to the same file name and overwrites the last content, so one test can
	 * decode several documents in turn.
	 */
	private CompatibilityConstraints decode(final String constraints) throws IOException {
		final File file = new File(this.dir, "compatibilityconstraints.xml");
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<compatibilityConstraints>" + constraints
				+ "</compatibilityConstraints>", StandardCharsets.UTF_8);
		return CompatibilityConstraintsFileDecoder.decode(file);
	}

	@Test
	void constraintsAreDecodedWithAvailabilityAndVersionRules() throws IOException {
		// Builds one element per rule, all against reference 1.2.3, for example isPerfect
		// version="1.2.3" as an empty element.
		final StringBuilder rules = new StringBuilder();
		for (final String[] rule : RULES) {
			rules.append('<').append(rule[0]).append(" version=\"1.2.3\"/>");
		}
		// Plug-in c has no availability element, so it tests the default availability.
		final CompatibilityConstraints constraints = decode("<featureConstraint id=\"com.velrevia.cockpit.base\"><mandatory/><singleton/>"
				+ "<versionConstraints>" + rules + "</versionConstraints></featureConstraint>"
				+ "<pluginConstraint id=\"a\"><optional/></pluginConstraint>"
				+ "<pluginConstraint id=\"b\"><prohibited/></pluginConstraint>"
				+ "<pluginConstraint id=\"c\"/>");

		final FeatureConstraint feature = constraints.getFeatureConstraints().get("com.velrevia.cockpit.base");
		assertSame(Availability.MANDATORY, feature.getAvailability());
		assertTrue(feature.getSingleton());
		// The loop walks RULES in order, so it needs the decoded version constraints in document
		// order.
		final Iterator<VersionConstraint> decoded = feature.getVersionConstraints().iterator();
		for (final String[] rule : RULES) {
			final VersionConstraint constraint = decoded.next();
			// For isGreaterThan, 1.2.4 must satisfy the rule and 1.2.3 must not, because the check
			// is strict. The message names the rule and version when an assertion fails.
			assertTrue(constraint.isSatisfiedBy(new PluginVersionIdentifier(rule[1])), rule[0] + " " + rule[1]);
			assertFalse(constraint.isSatisfiedBy(new PluginVersionIdentifier(rule[2])), rule[0] + " " + rule[2]);
		}
		// Fails if the decoder produced more constraints than the ten rules.
		assertFalse(decoded.hasNext());

		assertEquals(3, constraints.getPluginConstraints().size());
		assertSame(Availability.OPTIONAL, constraints.getPluginConstraints().get("a").getAvailability());
		assertSame(Availability.PROHIBITED, constraints.getPluginConstraints().get("b").getAvailability());
		// A plug-in constraint with no availability element is OPTIONAL, and with no singleton
		// element it is not a singleton.
		assertSame(Availability.OPTIONAL, constraints.getPluginConstraints().get("c").getAvailability(), "optional unless stated");
		assertFalse(constraints.getPluginConstraints().get("c").getSingleton());
	}

	@Test
	void invalidFilesAreRefused() throws IOException {
		// Each malformed case must give null. The message argument names the case that was not
		// refused.
		assertNull(decode("<pluginConstraint id=\"a\"><mandatory/><prohibited/></pluginConstraint>"), "two availabilities");
		assertNull(decode("<pluginConstraint id=\"a\"><versionConstraints><isNewerThan version=\"1.0.0\"/></versionConstraints></pluginConstraint>"), "unknown rule");
		assertNull(decode("<pluginConstraint id=\"a\"><versionConstraints><isPerfect/></versionConstraints></pluginConstraint>"), "rule without version");
		assertNull(decode("<pluginConstraint><mandatory/></pluginConstraint>"), "constraint without id");
		// The closing root tag that the helper adds comes after an unclosed mandatory element, so
		// the document is not well-formed.
		assertNull(decode("<pluginConstraint id=\"a\"><mandatory>"), "not well-formed");
		// This file is never written, so a missing file must also give null.
		assertNull(CompatibilityConstraintsFileDecoder.decode(new File(this.dir, "missing.xml")));
	}
}
