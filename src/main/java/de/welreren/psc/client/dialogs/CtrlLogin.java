/*
 * Drives a login dialog for one server at a time. doLogin records the server context and loads the
 * remembered username, password and remember flag from the client ini file, using keys suffixed
 * with the server ID. It then hands control to the dialog, which reads and writes values through
 * the getters and setters. If the dialog confirms, the entered values are written back to the ini
 * file, and a password that is not yet encoded is encoded with PasswordEncoder2 first. The
 * collected credentials are returned as a LoginAdvice, and all per-login state is then reset, so
 * the getters only carry meaningful values while a doLogin call is running.
 */
package de.welreren.psc.client.dialogs;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.util.IniFile;
import de.welreren.lib.util.PasswordEncoder2;
import de.welreren.psc.client.PSCClientServiceFacade;

/**
 * This class serves as controller for user login dialogs.
 */
public class CtrlLogin
{
	private static final ILogger logger = Logger.getLogger(CtrlLogin.class);
	
	/**
	 * Each ini key is one of these prefixes followed by the server ID, so every server keeps its
	 * own entries; for server ID "s1" the username key is "LoginUsername-s1".
	 */
	private static final String INI_FILE_PREFIX_USERNAME = "LoginUsername-";
	private static final String INI_FILE_PREFIX_PASSWORD2 = "LoginPassword2-";
	private static final String INI_FILE_PREFIX_REMEMBER = "LoginRemember-";
	/**
	 * Handed to the dialog in place of the stored password whenever one exists; setPassword maps
	 * it back to the stored value.
	 */
	private static final String REMEMBERED_PASSWORD_EXISTS_TOKEN = "$STOREDPW$";

	/**
	 * The result of a login operation.
	 */
	public static class LoginAdvice
	{
		/**
		 * True only when the dialog's doLogin returned false.
		 */
		public final boolean loginAborted;
		public final String username;
		/**
		 * Either the value read from the ini file, taken over via the token, or the text the user
		 * entered.
		 */
		public final String password2;

		private LoginAdvice(boolean p_loginAborted, String p_username, String p_password2)
		{
			loginAborted = p_loginAborted;
			username = p_username;
			password2 = p_password2;
		}
	}
	
	private DlgLoginIF dlgLogin = null;
	
	private String currentServerID;
	private String currentServerName;
	private Object currentAuthenticationReceiverInfo;
	private boolean currentRememberPasswordAllowed;

	private String rememberedPassword2;
	private String rememberedUsername;
	private boolean rememberPassword;
	private String currentPassword2;
	private String currentUsername;
	
	/**
	 * The dialog receives this controller so it can call back into the getters and setters during
	 * doLogin.
	 */
	public CtrlLogin(DlgLoginIF dlgLogin)
	{
		this.dlgLogin = dlgLogin;
		dlgLogin.construct(this);
	}
	
	/**
	 * Blocks on the dialog's doLogin; the result is built from the fields that setUsername,
	 * setPassword and setRememberPassword fill during that call.
	 */
	public LoginAdvice doLogin(String serverID, String serverName, Object authenticationReceiverInfo, boolean rememberPasswordAllowed, String msg)
	{
		LoginAdvice loginAdvice = null;

		if (dlgLogin != null)
		{
			currentServerID = serverID;
			currentServerName = serverName;
			currentAuthenticationReceiverInfo = authenticationReceiverInfo;
			currentRememberPasswordAllowed = rememberPasswordAllowed;

			// Must follow the assignment of currentRememberPasswordAllowed, because the remember
			// flag read from the file is ANDed with it.
			loadValuesFromIniFile(currentServerID);

			boolean doLogin = dlgLogin.doLogin(msg);

			if (doLogin)
			{
				// Only a confirmed login is persisted; an aborted dialog leaves the ini file as it
				// was.
				storeValuesInInitFile(this, currentServerID);
			}
			loginAdvice = new LoginAdvice(!doLogin, currentUsername, currentPassword2);

		}
		else
		{
			// Without a dialog the advice is not marked aborted and carries null username and
			// password.
			loginAdvice = new LoginAdvice(false, null, null);
		}

		// Reset after the advice is built, so the values from one server's login are not visible
		// during the next call.
		currentServerID = "";
		currentServerName = "";
		currentAuthenticationReceiverInfo = "";
		currentRememberPasswordAllowed = false;

		rememberedUsername = "";
		rememberedPassword2 = "";
		rememberPassword = false;

		currentUsername = null;
		currentPassword2 = null;
		
		return loginAdvice;
	}

	public LoginAdvice doLogin(String serverID, String serverName, Object authenticationReceiverInfo, boolean rememberPasswordAllowed)
	{
		return doLogin(serverID, serverName, authenticationReceiverInfo, rememberPasswordAllowed, null);
	}
	
	public boolean displayLoginFailedNotice(String serverName, String reason)
	{
		if (dlgLogin != null)
		{
			// if dialog says retry, return true
			return dlgLogin.displayLoginFailedNotice(serverName, reason);
		}
		else
		{
			logger.info("login to server " + serverName + " failed. Reason: " + reason);
			// return false, indicating no retry
			return false;
		}
	}

	public String getServerName()
	{
		return currentServerName;
	}

	public String getServerID()
	{
		return currentServerID;
	}

	public Object getAuthenticationReceiverInfo()
	{
		return currentAuthenticationReceiverInfo;
	}

	public String getRememberedUserName()
	{
		return rememberedUsername;
	}

	/**
	 * Gives the dialog the token rather than the stored password, or "" when nothing is stored.
	 */
	public String getRememberedPassword()
	{
		if (rememberedPassword2 != null && !rememberedPassword2.equals("")) // !isEmpty
			return REMEMBERED_PASSWORD_EXISTS_TOKEN;
		else
			return "";
	}

	public void setUsername(String username)
	{
		currentUsername = username;
	}

	public void setPassword(String password)
	{
		// If the token comes back unchanged, the stored password is reused. The argument must not
		// be null, since equals is called on it.
		if (password.equals(REMEMBERED_PASSWORD_EXISTS_TOKEN))
			currentPassword2 = rememberedPassword2;
		else
			currentPassword2 = password;
	}

	public void setRememberPassword(boolean rememberPassword)
	{
		// Remembering stays off whenever the current server does not allow it, regardless of the
		// dialog's choice.
		this.rememberPassword = rememberPassword && currentRememberPasswordAllowed;
	}

	public boolean getRememberPassword()
	{
		if (rememberPassword && currentRememberPasswordAllowed)
			return true;
		else
			return false;
	}
	
	public boolean getRememberPasswordAllowed()
	{
		return currentRememberPasswordAllowed;
	}
	
	private void loadValuesFromIniFile(String serverID)
	{
		loadValuesFromIniFile(serverID, PSCClientServiceFacade.getFacade().getIniFile());
	}
	
	private void loadValuesFromIniFile(String serverID, IniFile iniFile)
	{
		rememberedUsername = iniFile.getStringProperty(INI_FILE_PREFIX_USERNAME + serverID);
		rememberedPassword2 = iniFile.getStringProperty(INI_FILE_PREFIX_PASSWORD2 + serverID);
		rememberPassword = currentRememberPasswordAllowed && iniFile.getBoolProperty(INI_FILE_PREFIX_REMEMBER + serverID);
	}
	
	/**
	 * Username and remember flag are always written. The password is written only while
	 * remembering is on; otherwise its key is removed. The file is then stored.
	 */
	private static void storeValuesInInitFile(CtrlLogin controller, String serverID)
	{
		IniFile iniFile = PSCClientServiceFacade.getFacade().getIniFile();
		iniFile.setProperty(INI_FILE_PREFIX_USERNAME + serverID, controller.currentUsername);
		iniFile.setProperty(INI_FILE_PREFIX_REMEMBER + serverID, controller.rememberPassword);
		if (controller.getRememberPassword())
		{
			String password = controller.currentPassword2;
			// An empty password is stored as is. A password taken over from the file via the token
			// is recognised by isEncoded and not encoded a second time.
			if (!PasswordEncoder2.isEncoded(password) && !"".equals(password))
			{
				password = PasswordEncoder2.encodePassword(password);
			}
			iniFile.setProperty(INI_FILE_PREFIX_PASSWORD2 + serverID, password);
		}
		else
		{
			iniFile.removeProperty(INI_FILE_PREFIX_PASSWORD2 + serverID);
		}

		iniFile.store();
	}
}
