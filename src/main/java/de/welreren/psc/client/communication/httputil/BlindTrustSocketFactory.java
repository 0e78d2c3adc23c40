/*
 * Builds a TLS context whose only trust manager accepts every certificate chain, then hands each
 * socket factory call to that context's factory. The trust manager accepts by returning normally,
 * and its socket and engine variants are the ones used during handshakes. Beyond constructing the
 * context, the factory adds nothing: cipher suite queries and socket creation all go to the
 * delegate.
 */
package de.welreren.psc.client.communication.httputil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * An SSL socket factory that trusts every server certificate and host name. It serves only to fetch
 * a server's certificate chain so that it can be shown to the user; it must not be used to exchange
 * data.
 */
public class BlindTrustSocketFactory extends SSLSocketFactory {

	/** Accepts every certificate chain, with no host name check. */
	private static class BlindTrustManager extends X509ExtendedTrustManager {
		/**
		 * A trust manager rejects a chain by throwing CertificateException, so each of these empty
		 * methods accepts whatever it is given.
		 */
		@Override
		public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
		}

		/**
		 * Since this class extends X509ExtendedTrustManager, these socket and engine forms are
		 * called directly and no host name check is wrapped around them.
		 */
		@Override
		public void checkClientTrusted(final X509Certificate[] chain, final String authType, final Socket socket) {
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] chain, final String authType, final Socket socket) {
		}

		@Override
		public void checkClientTrusted(final X509Certificate[] chain, final String authType, final SSLEngine engine) {
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] chain, final String authType, final SSLEngine engine) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Names no accepted issuers; acceptance does not depend on this list, because the
			// checks accept every chain.
			return new X509Certificate[0];
		}
	}

	private final SSLSocketFactory delegate;

	public BlindTrustSocketFactory() throws GeneralSecurityException {
		final SSLContext sslContext = SSLContext.getInstance("TLS"); //$NON-NLS-1$
		// No key managers means no client certificate is offered; a null random source lets the
		// platform pick its default.
		sslContext.init(null, new TrustManager[] { new BlindTrustManager() }, null);
		this.delegate = sslContext.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return this.delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return this.delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return this.delegate.createSocket();
	}

	@Override
	public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; with autoClose true, closing the result
		// also closes that socket.
		return this.delegate.createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket(final String host, final int port) throws IOException {
		return this.delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
		return this.delegate.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(final InetAddress host, final int port) throws IOException {
		return this.delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
		return this.delegate.createSocket(address, port, localAddress, localPort);
	}
}
