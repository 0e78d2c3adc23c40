package de.welreren.psc.client.dialogs;

/**
 * Login dialog interface from the controllers view. 
 */
public interface DlgLoginIF
{
	/**
	 * Initialize the dialog, passing it the associated login controller.
	 * @param controller
	 */
	public void construct(CtrlLogin controller);
	
	/**
	 * Retrieve user login information from user (may return immediately in
	 * case fields contain remembered login data). 
	 */
	public boolean doLogin(String msg);
	/**
	 * Display login failed notice.
	 * @return true if "retry" was pressed instead of "abort", false otherwise.
	 */
	public boolean displayLoginFailedNotice(String serverName, String reason);
}
