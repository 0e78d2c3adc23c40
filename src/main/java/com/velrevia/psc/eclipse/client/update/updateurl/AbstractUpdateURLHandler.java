package com.velrevia.psc.eclipse.client.update.updateurl;

import org.osgi.service.url.AbstractURLStreamHandlerService;

abstract public class AbstractUpdateURLHandler extends AbstractURLStreamHandlerService {
	public final static String PROTOCOL = "update";

	public final static String PATH_SEPARATOR = "/";

	public final static String PROTOCOL_SEPARATOR = ":";

	public final static String LocalUpdateProtocolBaseURL = PROTOCOL + "://" + "localhost" + PATH_SEPARATOR + "updates";
}
