package de.welreren.psc.client.communication;

import java.security.cert.Certificate;

import javax.net.ssl.SSLException;

/**
 * Carries the certificates the server presented together with the SSL failure, so callers can
 * inspect them.
 */
public class SSLCommunicationException extends SSLException {

	private final SSLException sslException;
	private final Certificate serverCertificates[];

	public SSLCommunicationException(final SSLException sslException, final Certificate[] serverCertificates) {
		super(sslException.getLocalizedMessage(), sslException);
		assert serverCertificates != null && serverCertificates.length > 0; // or we could not have got this exception

		this.sslException = sslException;
		this.serverCertificates = serverCertificates;
	}

	/**
	 * @return Returns the server certificates
	 *         (cannot be null or empty because otherwise we would <i>not</i> get this exception).
	 */
	public Certificate[] getServerCertificates() {
		return this.serverCertificates;
	}

	/**
	 * Returns the same exception that was passed to super as the cause, typed as SSLException.
	 */
	@Override
	public SSLException getCause() {
		return this.sslException;
	}
}
