package de.welreren.psc.stub;

import static de.welreren.psc.stub.ClientAgainstStandIn.SERVER_ID;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EOValue;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.primitiveTypes.EOString;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOUpdateFileInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File transfer through the connection of a logged-in client: a file of several segments uploaded and
 * downloaded again.
 */
class RequestsTest {

	@TempDir
	File dir;

	private ClientAgainstStandIn client;

	@BeforeEach
	void start() throws Exception {
		this.client = new ClientAgainstStandIn(this.dir);
		this.client.login();
	}

	@AfterEach
	void stop() {
		this.client.close();
	}

	private EncodableObjectBase send(final String group, final String subID, final EncodableObjectBase parameter) throws Exception {
		return this.client.facade.sendRequest(SERVER_ID, new EOClientRequest(group, subID, parameter)).getResponseData();
	}

	@Test
	void uploadThenDownloadGivesTheSameBytes() throws Exception {
		final byte[] content = new byte[300000];
		new Random(5).nextBytes(content);
		final File source = new File(this.dir, "source.bin");
		Files.write(source.toPath(), content);
		final String uploadID = ((EOValue) send("softwareconfiguration.client", "softwareconfiguration.GetConfigInfoUploadTransferID", null)).getValue();
		this.client.forwarder.uploadFiles(SERVER_ID, List.of(uploadID), List.of(source));

		// the stand-in hands out downloads of the files in its updates folder: publish the upload there
		Files.copy(new File(this.client.serverDir, "uploads/" + uploadID).toPath(), new File(this.client.serverDir, "updates/file.bin").toPath());
		final EOList<EOString> paths = new EOList<>();
		paths.add(new EOString("file.bin"));
		final EOUpdateFileInfo download = (EOUpdateFileInfo) ((List<?>) send("update.client.eclipse", "update.GetUpdateSiteDownloadTransferIDs", paths)).get(0);
		final File target = new File(this.dir, "target.bin");
		this.client.facade.downloadFiles(SERVER_ID, List.of(download.getTransferID()), List.of(target));
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
	}
}
