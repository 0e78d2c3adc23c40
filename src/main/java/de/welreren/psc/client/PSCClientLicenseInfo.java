/*
 * Pairs a flag telling whether the client runs under a client license with the server application
 * ID that license requires; both are fixed at construction.
 */
package de.welreren.psc.client;

public class PSCClientLicenseInfo {

	private boolean clientIsRunByClientLicense = false;
	private String requiredServerApplicationID = null;
		
	public PSCClientLicenseInfo(boolean runByClientLicense, String serverApplicationID){
		this.clientIsRunByClientLicense = runByClientLicense;
		this.requiredServerApplicationID = serverApplicationID;
	}
	
	public boolean isClientRunByClientLicense(){
		return clientIsRunByClientLicense;
	}

	public String getRequiredServerApplicationID() {
		return requiredServerApplicationID;
	}
}
