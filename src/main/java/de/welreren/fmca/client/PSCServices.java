/*
 * Fetches the plugin's client service facade on first use and keeps it in a static field for all
 * later calls.
 */
package de.welreren.fmca.client;

import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.eclipseplugin.EclipsePlugin;

public class PSCServices {
	private static PSCClientServiceFacade serviceFacade;
	
	public static PSCClientServiceFacade getServiceFacade() {
		if (serviceFacade == null) {
			serviceFacade = EclipsePlugin.getDefault().getClientServiceFacade();
		}
		return serviceFacade;		
	}
}
