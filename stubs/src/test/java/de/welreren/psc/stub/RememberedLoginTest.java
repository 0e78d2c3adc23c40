package de.welreren.psc.stub;

import static de.welreren.psc.stub.ClientAgainstStandIn.ADMIN;
import static de.welreren.psc.stub.ClientAgainstStandIn.ADMIN_PASSWORD;
import static de.welreren.psc.stub.ClientAgainstStandIn.SERVER_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welreren.lib.util.PasswordEncoder2;
import de.welreren.psc.client.dialogs.swt.DlgLogin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The login dialog's "remember password": the password is kept encoded in the login ini file, the next
 * login offers it and logs in with it, and unticking the box removes it.
 */
class RememberedLoginTest {

	@TempDir
	File dir;

	private ClientAgainstStandIn client;

	@BeforeEach
	void start() throws Exception {
		this.client = new ClientAgainstStandIn(this.dir);
	}

	@AfterEach
	void stop() {
		this.client.close();
	}

	private static void remember(final Shell login, final boolean remember) {
		final List<Button> buttons = ClientAgainstStandIn.find(login, Button.class);
		buttons.removeIf(button -> (button.getStyle() & SWT.CHECK) == 0);
		buttons.get(0).setSelection(remember);
	}

	private Properties iniFile() throws IOException {
		final Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(this.client.facade.getRootDirectory(), "FMCA.ini"))) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	void rememberedPasswordIsStoredEncodedAndOfferedNextTime() throws Exception {
		this.client.whenOpen(DlgLogin.class, shell -> {
			remember(shell, true);
			ClientAgainstStandIn.enterLogin(shell, ADMIN, ADMIN_PASSWORD);
		});
		this.client.facade.getUserData(SERVER_ID, true);
		Properties ini = iniFile();
		assertEquals(ADMIN, ini.getProperty("LoginUsername-" + SERVER_ID));
		assertEquals("true", ini.getProperty("LoginRemember-" + SERVER_ID));
		assertEquals(PasswordEncoder2.encodePassword(ADMIN_PASSWORD), ini.getProperty("LoginPassword2-" + SERVER_ID));

		this.client.forwarder.disconnect(SERVER_ID);
		final String[] offered = new String[2];
		this.client.whenOpen(DlgLogin.class, shell -> {
			final List<Text> fields = ClientAgainstStandIn.editableTexts(shell);
			offered[0] = fields.get(0).getText();
			offered[1] = fields.get(1).getText();
			remember(shell, false);
			ClientAgainstStandIn.press(shell, ClientAgainstStandIn.LOGIN_BUTTON_ID);
		});
		this.client.facade.getUserData(SERVER_ID, true);
		assertTrue(this.client.facade.getServerConnection(SERVER_ID).isConnected(), "logged in with the remembered password");
		assertEquals(ADMIN, offered[0]);
		assertFalse(offered[1].isEmpty() || offered[1].contains(ADMIN_PASSWORD), "a stand-in for the password is offered, not the password");
		ini = iniFile();
		assertEquals("false", ini.getProperty("LoginRemember-" + SERVER_ID));
		assertNull(ini.getProperty("LoginPassword2-" + SERVER_ID));
	}
}
