/*
 * Tests that Log4jLoggerManager filters messages by its switches for verbosity levels and debug
 * categories before they reach Log4j. A capturing appender is attached to the root logger of the
 * current context, messages are logged before and after switching off the error level and debug
 * category 5, and the captured list shows what got through. The switches are static, so the test
 * restores them and removes the appender in a finally block.
 */
package de.welreren.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrevia.lib.logging.ILogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;

/**
 * The Log4j logger manager writes only the verbosity levels and debug categories that are switched on.
 */
class Log4jLoggerManagerTest {

	@Test
	void switchedOffLevelsAndCategoriesAreNotWritten() {
		final List<String> written = new ArrayList<>();
		// Records each event as its level and formatted message, so the expected list can compare
		// both at once.
		final AbstractAppender appender = new AbstractAppender("capture-manager", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(final LogEvent event) {
				written.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
			}
		};
		appender.start();
		final LoggerContext context = (LoggerContext) LogManager.getContext(false);
		// The appender takes every level, and updateLoggers makes the loggers use the changed
		// configuration.
		context.getConfiguration().getRootLogger().addAppender(appender, Level.ALL, null);
		context.updateLoggers();
		// Raising the logger to DEBUG lets debug messages reach the appender, so missing ones can
		// only have been filtered by the manager.
		Configurator.setLevel("managerTest", Level.DEBUG);
		final ILogger logger = new Log4jLoggerManager().getILogger("managerTest");
		try {
			logger.error("one");
			logger.debug(5, "two");
			Log4jLoggerManager.setVerboseLevelEnabled(Log4jLoggerManager.LEVEL_ERROR, false);
			// Disabling reports true for a valid category and false for CATEGORY_COUNT, one past
			// the range.
			assertTrue(Log4jLoggerManager.disableDebugCategoryEnabled(5));
			assertFalse(Log4jLoggerManager.disableDebugCategoryEnabled(LogCategoryConstants.CATEGORY_COUNT));
			logger.error("three");
			logger.debug(5, "four");
			logger.debug(6, "five");
			assertFalse(logger.isDebugEnabled(5));
			// Only the messages logged before the switches changed, plus the debug message of
			// category 6, which was left on, were written.
			assertEquals(List.of("ERROR one", "DEBUG two", "DEBUG five"), written);
		} finally {
			// Restores the static switches and detaches the appender by its name, since other
			// tests share the same logging state.
			Log4jLoggerManager.setVerboseLevelEnabled(Log4jLoggerManager.LEVEL_ERROR, true);
			Log4jLoggerManager.enableDebugCategoryEnabled(5);
			context.getConfiguration().getRootLogger().removeAppender("capture-manager");
			context.updateLoggers();
		}
	}
}
