/*
 * Stream handler for the update scheme that gives each opened URL a new connection, which
 * downloads the URL's file from a server.
 */
package com.velrevia.psc.eclipse.client.update.updateurl;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class PSCClientUpdateURLHandler extends AbstractUpdateURLHandler {
	public PSCClientUpdateURLHandler() {
	}

	@Override
	public URLConnection openConnection(final URL u) throws IOException {
		return new PSCClientUpdateURLConnection(u);
	}
}
