package de.welreren.psc.client.communication.transmissionprocessor;

import de.welreren.psc.shared.message.CompressionType;

import java.net.URL;

/**
 * An immutable container to bundle an URL and a {@link de.welreren.psc.shared.message.CompressionType} value
 * together.
 */
public class URLAndCompressionType{

	/**
	 * Both fields are final and set only here. Values, including null, are stored as given.
	 */
	private final URL url;
	private final CompressionType compressionType;

	public URLAndCompressionType(URL url, CompressionType compressionType) {
		this.url = url;
		this.compressionType = compressionType;
	}

	public URL getUrl() {
		return this.url;
	}
	public CompressionType getCompressionType() {
		return this.compressionType;
	}
}
