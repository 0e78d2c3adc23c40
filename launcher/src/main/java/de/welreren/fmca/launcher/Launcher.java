package de.welreren.fmca.launcher;

import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the framework and the application named in config.ini, shuts the framework down when the
 * application ends, and exits with the application's exit code (13 when the start failed; see the log).
 * <code>java -jar org.eclipse.osgi.jar</code> would keep the JVM alive after the application ended.
 */
public final class Launcher {

	private Launcher() {
	}

	public static void main(final String[] args) throws Exception {
		EclipseStarter.setInitialProperties(Map.of("osgi.noShutdown", "false")); //$NON-NLS-1$ //$NON-NLS-2$
		final Object result = EclipseStarter.run(args, null);
		System.exit(result instanceof Integer ? (Integer) result : 13);
	}
}
