package de.welreren.psc.client;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Gives the workspace a persistent unique ID, kept in a file in the client's root directory and
 * created on first use.
 */
public class WorkspaceUIDAccessAgent {

	private static final ILogger logger = Logger.getLogger(WorkspaceUIDAccessAgent.class);

	private static final String WORKSPACE_UID_FILE_NAME = "workspaceUID.txt"; //$NON-NLS-1$

	private WorkspaceUIDAccessAgent() {
	}

	/**
	 * Returns the workspace UID stored in the root directory, creating it if there is none yet, or
	 * {@code null} if it can be neither read nor written.
	 */
	public static synchronized String getWorkspaceUID(final File rootDirectory) {
		final File uidFile = new File(rootDirectory, WORKSPACE_UID_FILE_NAME);
		try {
			if (uidFile.isFile()) {
				final String uid = new String(Files.readAllBytes(uidFile.toPath()), StandardCharsets.UTF_8).trim();
				if (uid.length() > 0) {
					return uid;
				}
			}
			final String uid = UUID.randomUUID().toString();
			Files.write(uidFile.toPath(), uid.getBytes(StandardCharsets.UTF_8));
			return uid;
		} catch (final IOException e) {
			logger.error("getWorkspaceUID() - Unable to access the workspace UID file " + uidFile.getAbsolutePath(), e); //$NON-NLS-1$
			return null;
		}
	}
}
