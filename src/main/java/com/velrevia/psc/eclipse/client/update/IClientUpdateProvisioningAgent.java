/*
 * Contract for installing updates and new features from the update site at the given URI.
 */
package com.velrevia.psc.eclipse.client.update;

import java.net.URI;

public interface IClientUpdateProvisioningAgent {

	public void installUpdatesAndNewFeatures(final URI updateSiteUri);

}
