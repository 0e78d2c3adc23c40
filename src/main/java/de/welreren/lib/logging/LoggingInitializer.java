/*
 * Finds log4j2.xml beside this class and passes its URL to Log4jLoggingInitializer.
 */
package de.welreren.lib.logging;

import java.net.URL;

public class LoggingInitializer {

    public static void setupLog4j() {
        final URL configFile = LoggingInitializer.class.getResource("log4j2.xml");
        Log4jLoggingInitializer.setupLog4j(configFile);
    }
}
