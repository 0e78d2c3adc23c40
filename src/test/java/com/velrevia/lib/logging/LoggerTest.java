package com.velrevia.lib.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;

class LoggerTest {

	@Test
	void loggerWritesThroughLog4j() {
		final List<String> written = new ArrayList<>();
		final AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(final LogEvent event) {
				written.add(event.getLoggerName() + " " + event.getLevel() + " " + event.getMessage().getFormattedMessage());
			}
		};
		appender.start();
		final LoggerContext context = (LoggerContext) LogManager.getContext(false);
		context.getConfiguration().getRootLogger().addAppender(appender, Level.ALL, null);
		context.updateLoggers();
		try {
			final ILogger logger = Logger.getLogger(LoggerTest.class);
			logger.error("disk full");
			assertEquals(List.of(LoggerTest.class.getName() + " ERROR disk full"), written);
		} finally {
			context.getConfiguration().getRootLogger().removeAppender("capture");
			context.updateLoggers();
		}
	}
}
