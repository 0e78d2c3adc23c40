/*
 * Supplies ILogger instances that forward messages to the plug-in log of PSLibPlugIn as Eclipse
 * Status objects. Each level method checks a static enable flag shared by all adapters, then log()
 * maps the level to a Status severity and a numeric code and picks the plug-in id and message
 * text. Trace and debug start off and the other levels on.
 */
package de.welreren.lib.util;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.ILoggerManager;

import de.welreren.lib.PSLibPlugIn;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Creates ILogger instances that just write log messages to the Eclipse workbench error log stream.
 * 
 */
public class EclipseLoggerManager implements ILoggerManager {

    /**
     * Both factory methods create a new adapter on each call with no plug-in id, so the logger
     * name is logged as the plug-in id.
     */
    @Override
    public ILogger getILogger(String name) {
        return new WorkbenchLogAdapter(null, name);
    }

    @Override
    public ILogger getILogger(Class clazz) {
        final String pluginId = null;
        return new WorkbenchLogAdapter(pluginId, clazz.getName());
    }

    /**
     * Adapts the ILogger interface to the Eclipse Workbench logging framework ( PSLibPlugIn.getDefault().getLog().log(). Each
     * level logs only while it is enabled; TRACE and DEBUG are disabled.
     */
    static private class WorkbenchLogAdapter implements ILogger {

        /**
         * Level codes go into the Status code field, which is what tells fatal apart from error,
         * since both use the ERROR severity.
         */
        private static final int TRACE_CODE = 10;
        private static final int DEBUG_CODE = 20;
        private static final int INFO_CODE = 30;
        private static final int WARN_CODE = 40;
        private static final int ERROR_CODE = 50;
        private static final int FATAL_CODE = 60;

        /**
         * Static, so the flags apply to every adapter at once rather than per logger name.
         */
        private static boolean traceEnabled = false;
        private static boolean debugEnabled = false;
        private static boolean infoEnabled = true;
        private static boolean warnEnabled = true;
        private static boolean errorEnabled = true;
        private static boolean fatalEnabled = true;

        private final String loggerName;
        private final String pluginID;

        public WorkbenchLogAdapter(String pluginId, String name) {
            this.loggerName = name;
            this.pluginID = pluginId;
        }

        /**
         * Without a plug-in id the logger name becomes the Status plug-in id and the message is
         * kept as is; with one, the message is prefixed by the logger name, a colon and a line
         * break.
         */
        private void log(int severity, int code, String message, Throwable exception) {
            String pluginIDToLog;
            String messageToLog;
            if (pluginID == null) {
                pluginIDToLog = loggerName;
                messageToLog = message;
            } else {
                pluginIDToLog = pluginID;
                messageToLog = loggerName + ":\n" + message;
            }

            // Each entry goes through the log of the plug-in instance returned by
            // PSLibPlugIn.getDefault().
            PSLibPlugIn.getDefault().getLog().log(new VelreviaEclipseLoggerStatus(severity, pluginIDToLog, code, messageToLog, exception));
        }

        /**
         * Trace logs at INFO severity with code 10 while its flag is set.
         */
        public void trace(String message) {
            if (traceEnabled) {
                log(IStatus.INFO, TRACE_CODE, message, null);
            }
        }

        /**
         * A positive category is negated into the code, so category 3 logs code -3 and stays apart
         * from the fixed level codes; zero or negative categories pass unchanged. Severity is
         * INFO.
         */
        public void debug(int debugCategory, String message) {
            if (debugEnabled) {
                log(IStatus.INFO, (debugCategory > 0) ? (-1 * debugCategory) : debugCategory, message, null);
            }
        }

        public void debug(String message) {
            if (debugEnabled) {
                log(IStatus.INFO, DEBUG_CODE, message, null);
            }
        }

        @Override
        public void debug(String message, Throwable t) {
            if (debugEnabled) {
                log(IStatus.INFO, DEBUG_CODE, message, t);
            }
        }

        public void debug(int debugCategory, String message, Throwable t) {
            if (debugEnabled) {
                log(IStatus.INFO, (debugCategory > 0) ? (-1 * debugCategory) : debugCategory, message, t);
            }
        }

        @Override
        public void error(String message) {
            if (errorEnabled) {
                log(IStatus.ERROR, ERROR_CODE, message, null);
            }
        }

        @Override
        public void error(String message, Throwable t) {
            if (errorEnabled) {
                log(IStatus.ERROR, ERROR_CODE, message, t);
            }
        }

        /**
         * Logs an empty message with the throwable attached.
         */
        public void error(Throwable t) {
            if (errorEnabled) {
                log(IStatus.ERROR, ERROR_CODE, "", t);
            }
        }

        public void fatal(String message) {
            if (fatalEnabled) {
                log(IStatus.ERROR, FATAL_CODE, message, null);
            }
        }

        public void fatal(String message, Throwable t) {
            if (fatalEnabled) {
                log(IStatus.ERROR, FATAL_CODE, message, t);
            }
        }

        public void fatal(Throwable t) {
            if (fatalEnabled) {
                log(IStatus.ERROR, FATAL_CODE, "", t);
            }
        }

        public void info(String message) {
            if (infoEnabled) {
                log(IStatus.INFO, INFO_CODE, message, null);
            }
        }

        public void info(String message, Throwable t) {
            if (infoEnabled) {
                log(IStatus.INFO, INFO_CODE, message, t);
            }
        }

        /**
         * The warn methods are the only ones that use the WARNING severity.
         */
        public void warn(String message) {
            if (warnEnabled) {
                log(IStatus.WARNING, WARN_CODE, message, null);
            }
        }

        public void warn(String message, Throwable t) {
            if (warnEnabled) {
                log(IStatus.WARNING, WARN_CODE, message, t);
            }
        }

        public void warn(Throwable t) {
            if (warnEnabled) {
                log(IStatus.WARNING, WARN_CODE, "", t);
            }
        }

        public boolean isInfoEnabled() {
            return infoEnabled;
        }

        public boolean isDebugEnabled() {
            return debugEnabled;
        }

        /**
         * Ignores the category and reports the shared debug flag.
         */
        public boolean isDebugEnabled(int debugCategory) {
            return debugEnabled;
        }

        public boolean isTraceEnabled() {
            return traceEnabled;
        }

    }

    /**
     * Status subclass that passes every argument to Status unchanged; log() builds each entry with
     * it.
     */
    public static class VelreviaEclipseLoggerStatus extends Status {

        public VelreviaEclipseLoggerStatus(int severity, String pluginId, int code, String message, Throwable exception) {
            super(severity, pluginId, code, message, exception);
        }

    }
}
