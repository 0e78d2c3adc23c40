// Stand-in for the PSC server, which cannot be had. This file: the transfer ids of file uploads and
// downloads, the lookups of update-site, constraint and message files in updates/, and the archive of
// client configuration uploads in configinfo/.
package de.welreren.psc.stub;

import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EOValue;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.primitiveTypes.EOBoolean;
import de.welreren.lib.xml.primitiveTypes.EOString;
import de.welreren.psc.shared.message.EOUpdateFileInfo;
import de.welreren.psc.stub.Sessions.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Transfer ids name one file transfer each, for one session and one direction; they are used once and
 * expire. Uploads land in {@code uploads/<transferID>}.
 */
final class TransferService {

	static final String DIRECTION_UPLOAD = "Upload";
	static final String DIRECTION_DOWNLOAD = "Download";

	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

	/** One transfer: the file read (download) or written (upload). */
	static final class Transfer {
		final String direction;
		final File file;
		final String sessionID;
		final long expiry;
		boolean claimed;
		volatile boolean uploaded;

		Transfer(final String direction, final File file, final String sessionID, final long expiry) {
			this.direction = direction;
			this.file = file;
			this.sessionID = sessionID;
			this.expiry = expiry;
		}
	}

	private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();
	private final File uploadsDir;
	private final File configInfoDir;
	private final Path updatesDir;
	private final long lifetimeMillis;

	TransferService(final File dataDir, final long lifetimeMillis) throws IOException {
		this.uploadsDir = new File(dataDir, "uploads");
		this.configInfoDir = new File(dataDir, "configinfo");
		this.updatesDir = new File(dataDir, "updates").toPath().toAbsolutePath().normalize();
		Files.createDirectories(this.uploadsDir.toPath());
		Files.createDirectories(this.configInfoDir.toPath());
		Files.createDirectories(this.updatesDir);
		this.lifetimeMillis = lifetimeMillis;
	}

	/** A new transfer id; an upload without file goes to uploads/&lt;transferID&gt;. */
	private String register(final String direction, final File file, final Session session) {
		final String transferID = Sessions.newID();
		final File target = file != null ? file : new File(this.uploadsDir, transferID);
		this.transfers.put(transferID, new Transfer(direction, target, session.id, System.currentTimeMillis() + this.lifetimeMillis));
		return transferID;
	}

	/**
	 * Takes the transfer for a file transfer request of the session; null if the id is unknown, expired,
	 * already taken, of another session or of the other direction.
	 */
	synchronized Transfer claim(final String transferID, final String direction, final Session session) {
		final Transfer transfer = transferID == null ? null : this.transfers.get(transferID);
		if (transfer == null || transfer.claimed || transfer.expiry < System.currentTimeMillis()
				|| !transfer.direction.equals(direction) || !transfer.sessionID.equals(session.id)) {
			return null;
		}
		transfer.claimed = true;
		return transfer;
	}

	/** Stores the uploaded bytes of a claimed upload. */
	void completeUpload(final Transfer transfer, final InputStream content) throws IOException {
		Files.copy(content, transfer.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		transfer.uploaded = true;
	}

	/**
	 * update.GetUpdateSiteDownloadTransferIDs and update.GetUpdateConstraintsDownloadTransferIDs: for each
	 * path of the list, the file under updates/ with a new download id, or notAvailable.
	 */
	EOList<EOUpdateFileInfo> lookUpUpdateFiles(final Session session, final EncodableObjectBase parameter) throws ServerFault {
		if (!(parameter instanceof List)) {
			throw ServerFault.invalidRequest("A list of paths is expected.");
		}
		final EOList<EOUpdateFileInfo> result = new EOList<>();
		for (final Object path : (List<?>) parameter) {
			if (!(path instanceof EOString)) {
				throw ServerFault.invalidRequest("A list of paths is expected.");
			}
			final EOUpdateFileInfo info = new EOUpdateFileInfo();
			final File file = resolveUpdateFile(((EOString) path).getString());
			if (file != null) {
				info.setAvailable(EOUpdateFileInfo.ATTR_VAL_AVAILABLE_AVAILABLE);
				info.setTransferID(register(DIRECTION_DOWNLOAD, file, session));
				info.setLastModified(Long.valueOf(file.lastModified()));
				info.setContentLength(Long.valueOf(file.length()));
			} else {
				info.setAvailable(EOUpdateFileInfo.ATTR_VAL_AVAILABLE_NOT_AVAILABLE);
			}
			result.add(info);
		}
		return result;
	}

	/** The regular file at that relative path inside updates/, or null. */
	private File resolveUpdateFile(final String relativePath) {
		if (relativePath == null || relativePath.contains("..")) {
			return null;
		}
		final Path path = this.updatesDir.resolve(relativePath).normalize();
		return path.startsWith(this.updatesDir) && Files.isRegularFile(path) ? path.toFile() : null;
	}

	/** softwareconfiguration.GetConfigInfoUploadTransferID: a new upload id. */
	EOValue configInfoUploadTransferID(final Session session) {
		return new EOValue(register(DIRECTION_UPLOAD, null, session));
	}

	/**
	 * softwareconfiguration.ArchiveConfigInfo with [transferID, extension, host, user, workspace]: moves the
	 * upload to configinfo/&lt;host&gt;_&lt;user&gt;_&lt;workspace&gt;_&lt;timestamp&gt;&lt;extension&gt;.
	 */
	EOBoolean archiveConfigInfo(final Session session, final EncodableObjectBase parameter) throws ServerFault, IOException {
		final String[] values = new String[5];
		if (!(parameter instanceof List) || ((List<?>) parameter).size() != values.length) {
			throw ServerFault.invalidRequest("Five values are expected.");
		}
		for (int i = 0; i < values.length; i++) {
			final Object value = ((List<?>) parameter).get(i);
			if (!(value instanceof EOValue) || ((EOValue) value).getValue() == null) {
				throw ServerFault.invalidRequest("Five values are expected.");
			}
			values[i] = ((EOValue) value).getValue();
		}
		final Transfer transfer = this.transfers.get(values[0]);
		if (transfer == null || !transfer.uploaded || !transfer.direction.equals(DIRECTION_UPLOAD) || !transfer.sessionID.equals(session.id)) {
			throw ServerFault.invalidTransferID(values[0]);
		}
		this.transfers.remove(values[0]);
		final String name = safe(values[2]) + "_" + safe(values[3]) + "_" + safe(values[4]) + "_" + LocalDateTime.now().format(TIMESTAMP) + safe(values[1]);
		Files.move(transfer.file.toPath(), new File(this.configInfoDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return new EOBoolean(Boolean.TRUE);
	}

	/** The value as part of a file name: only letters, digits, '.', '-' and '_'; no "..". */
	private static String safe(final String value) {
		return value.replaceAll("[^A-Za-z0-9._-]", "_").replace("..", "__");
	}

	/** Drops expired transfers and the files of their unarchived uploads. */
	void expire() throws IOException {
		final long now = System.currentTimeMillis();
		for (final Map.Entry<String, Transfer> entry : this.transfers.entrySet()) {
			final Transfer transfer = entry.getValue();
			if (transfer.expiry < now && this.transfers.remove(entry.getKey(), transfer) && transfer.direction.equals(DIRECTION_UPLOAD)) {
				Files.deleteIfExists(transfer.file.toPath());
			}
		}
	}
}
