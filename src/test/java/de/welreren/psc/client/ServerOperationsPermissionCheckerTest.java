/*
 * Checks the admin rule by storing decoded user data in a server connection, as a successful login
 * would, and then asking whether the user is an admin on that server. A user whose data includes a
 * permission on the SERVER subset with the admin operand type and the adminServer operation counts
 * as admin. Permissions that differ from that one in a single field do not. The connection is
 * registered with the request forwarder, and the facade is built on that forwarder, which must
 * happen before the checker is asked.
 */
package de.welreren.psc.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welreren.lib.xml.encoding.XMLDecoder;
import de.welreren.psc.client.communication.RequestForwarder;
import de.welreren.psc.client.eclipseplugin.EclipsePluginMessageDataFactory;
import de.welreren.psc.shared.message.EOLoginResponse;
import de.welreren.psc.shared.message.EOServer;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.message.EOUserAndGroupAndPermissions;
import de.welreren.psc.shared.message.PSCAbstractMessageDataFactory;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin rule judged from the user data a login response leaves in the server connection. The
 * login itself needs a server: the user data is decoded from a login response and stored in the
 * connection as RequestForwarder does on a successful login.
 */
class ServerOperationsPermissionCheckerTest {

	/**
	 * Identifier under which the connection is registered and looked up.
	 */
	private static final String SERVER_ID = "srv-1";

	private final PSCAbstractMessageDataFactory factory = new EclipsePluginMessageDataFactory();

	/**
	 * Decodes a complete server response with the given permission elements inside the user's
	 * permission list and returns the user data of its login response.
	 */
	private EOUserAndGroupAndPermissions loginUser(final String permissions) throws Exception {
		// The pseudo instruction turns off URL decoding of attributes, so the values are read
		// exactly as written.
		final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?com.velrevia.eobase urlencoding=\"false\"?>"
				+ "<ServerResponse statusID=\"ok\"><LoginResponse sessionID=\"S1\" loginStatus=\"loginOk\" segmentExchangeProtocolSessionID=\"SEG-0123456789\">"
				+ "<UserWithPermissions><User userName=\"bob\"/><List role=\"permissions\">" + permissions + "</List><List role=\"groups\"/></UserWithPermissions>"
				+ "<ServerInfo userRealmRepositoryType=\"PSC-Server\"/><LicenseInfo licenseAvailable=\"false\"/></LoginResponse>"
				+ "<frame.datatype.long role=\"NotificationPacketSerial\">0</frame.datatype.long></ServerResponse>";
		final EOServerResponse response = (EOServerResponse) new XMLDecoder().decodeXML(xml, this.factory, true);
		return ((EOLoginResponse) response.getResponseData()).getUser();
	}

	/**
	 * Builds one permission element on a SERVER-type subset that is owned by the administrators,
	 * giving it a UID derived from the operation.
	 */
	private static String permission(final String subSetUID, final String operandType, final String operation) {
		return "<psc.permission permissionUID=\"p-" + operation + "\" subSetUID=\"" + subSetUID + "\" subSetType=\"SERVER\" operandType=\""
				+ operandType + "\" ownerUID=\"Administrators\" ownerType=\"1\" operation=\"" + operation + "\"/>";
	}

	@Test
	void onlyTheServerAdminPermissionMakesAnAdminUser(@TempDir final File rootDir) throws Exception {
		// The forwarder is constructed with the client factory before the facade is built on it.
		final RequestForwarder requestForwarder = new RequestForwarder();
		requestForwarder.construct(this.factory, null, null, null);
		new PSCClientServiceFacade().construct(requestForwarder, null, rootDir, null);
		final EOServer server = new EOServer();
		server.setServerID(SERVER_ID);
		server.setServerName("test server");
		server.setServerURL("http://127.0.0.1:9/psc");
		requestForwarder.addServerConnection(server);
		try {
			// Without user data in the connection, the user is not an admin.
			assertFalse(ServerOperationsPermissionChecker.isAdminUser(SERVER_ID), "not logged in");

			final String operator = permission("SERVER", "operator", "serverOperator");
			// The operator permission stays alongside the admin one; the admin permission is
			// enough on its own.
			requestForwarder.getServerConnection(SERVER_ID).setUserData(loginUser(operator + permission("SERVER", "admin", "adminServer")));
			assertTrue(ServerOperationsPermissionChecker.isAdminUser(SERVER_ID));
			// Passing false as the second argument gives the same answer for this user.
			assertTrue(ServerOperationsPermissionChecker.isAdminUser(SERVER_ID, false));

			// Each added permission breaks exactly one part of the rule: the wrong subset, the
			// wrong operand type or the wrong operation.
			requestForwarder.getServerConnection(SERVER_ID).setUserData(loginUser(operator
					+ permission("PROJECT-1", "admin", "adminServer") + permission("SERVER", "other", "adminServer")
					+ permission("SERVER", "admin", "read")));
			assertFalse(ServerOperationsPermissionChecker.isAdminUser(SERVER_ID));
			assertFalse(ServerOperationsPermissionChecker.isAdminUser(SERVER_ID, false));
		} finally {
			// The connection is removed even when an assertion fails, so it does not stay
			// registered with the forwarder after the test.
			requestForwarder.removeServerConnection(server);
		}
	}
}
