// Stand-in for the PSC server, which cannot be had. This file: answers each request by its group and
// sub-id: login in two phases with a real password check, logout, notifications, and hands the rest on.
package de.welreren.psc.stub;

import com.velrevia.lib.codec.EXDecoderException;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.clientserver.UserRealmRepositoryTypes;
import de.welreren.lib.util.StacktraceConverter;
import de.welreren.lib.xml.encoding.EOGenericMessage;
import de.welreren.lib.xml.encoding.EOValue;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.primitiveTypes.EOBoolean;
import de.welreren.lib.xml.primitiveTypes.EOLong;
import de.welreren.psc.shared.message.ClientRequestIDs;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOException;
import de.welreren.psc.shared.message.EOLicenseInfo;
import de.welreren.psc.shared.message.EOLoginResponse;
import de.welreren.psc.shared.message.EONotificationPacket;
import de.welreren.psc.shared.message.EOServerInfo;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.message.EOUserAndGroupAndPermissions;
import de.welreren.psc.shared.serverexceptions.ServerExceptionTypes;
import de.welreren.psc.stub.Sessions.Session;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * The application layer. Requests run one at a time under the lock of the store; their responses are
 * encoded under it too, so no other request changes an object while it is written.
 */
final class RequestDispatcher {

	private static final ILogger LOGGER = Logger.getLogger(RequestDispatcher.class);

	private static final String LOGIN_OK = "loginOk";
	private static final String LOGIN_INVALID = "invalidUserNameOrPassword";

	private final StateStore store;
	private final Sessions sessions;
	private final TransferService transfers;
	private final UserGroupService userGroupService;
	private final PermissionService permissionService;
	private final String serverURL;

	RequestDispatcher(final StateStore store, final Sessions sessions, final TransferService transfers, final String serverURL) {
		this.store = store;
		this.sessions = sessions;
		this.transfers = transfers;
		this.userGroupService = new UserGroupService(store);
		this.permissionService = new PermissionService(store, sessions);
		this.serverURL = serverURL;
	}

	/**
	 * The plain channel: User/Login (phase 1) and User/Logout, each ending the session of the URL; the
	 * response as XML. The session is dropped before the store is locked (lock order: segments, store).
	 */
	byte[] handlePlain(final String sessionID, final InputStream xml) throws EXEncoderException {
		try {
			final EOClientRequest request = ServerFault.expect(MessageCodec.decode(xml), EOClientRequest.class);
			final boolean login = ClientRequestIDs.MSG_SUBID_LOGIN.equals(request.getReqSubID());
			if (!ClientRequestIDs.MSG_GROUP_USER.equals(request.getReqGroup()) || !(login || ClientRequestIDs.MSG_SUBID_LOGOUT.equals(request.getReqSubID()))) {
				throw ServerFault.invalidRequest("Only login and logout are sent outside the segment exchange.");
			}
			this.sessions.remove(sessionID);
			if (!login) {
				return MessageCodec.encode(new EOServerResponse(new EOBoolean(Boolean.TRUE)));
			}
			synchronized (this.store) {
				final String userName = authenticate(request.getReqParam());
				return MessageCodec.encode(new EOServerResponse(userName == null ? refusedLogin() : loginResponse(this.sessions.create(userName))));
			}
		} catch (final ServerFault fault) {
			return MessageCodec.encode(new EOServerResponse(fault.toEO()));
		} catch (final EXDecoderException | RuntimeException e) {
			return MessageCodec.encode(new EOServerResponse(failure(e)));
		}
	}

	/** A standard request of the segment channel: zipped request in, zipped response with the serial out. */
	byte[] handleStandard(final Session session, final InputStream zipped) throws EXEncoderException, IOException {
		synchronized (this.store) {
			EOServerResponse response;
			try {
				final EOClientRequest request = ServerFault.expect(MessageCodec.decodeZipped(zipped), EOClientRequest.class);
				response = new EOServerResponse(dispatch(session, request.getReqGroup(), request.getReqSubID(), request.getReqParam()));
			} catch (final ServerFault fault) {
				response = new EOServerResponse(fault.toEO());
			} catch (final EXDecoderException | IOException | RuntimeException e) {
				response = new EOServerResponse(failure(e));
			}
			response.attachLatestNotificationPacketSerial(new EOLong(session.latestPacketSerial(), EONotificationPacket.ROLE_NOTIFICATION_PACKET_SERIAL));
			return MessageCodec.encodeZipped(response);
		}
	}

	/** The answer to a standard request of an unknown or expired session. */
	static byte[] reloginResponse() throws EXEncoderException, IOException {
		return MessageCodec.encodeZipped(new EOServerResponse(ServerFault.needRelogin().toEO()));
	}

	private EncodableObjectBase dispatch(final Session session, final String group, final String subID, final EncodableObjectBase parameter) throws ServerFault, IOException {
		switch (String.valueOf(group)) {
		case ClientRequestIDs.MSG_GROUP_USER:
			if (ClientRequestIDs.MSG_SUBID_LOGIN_PHASE2.equals(subID)) {
				return session.userName.equals(authenticate(parameter)) ? loginResponse(session) : refusedLogin();
			}
			return this.userGroupService.handle(session, subID, parameter);
		case ClientRequestIDs.MSG_GROUP_PERMISSION:
			return this.permissionService.handle(session, subID, parameter);
		case ClientRequestIDs.MSG_GROUP_NOTIFICATION:
			if (ClientRequestIDs.MSG_SUBID_FETCH.equals(subID)) {
				return session.fetch();
			} else if (ClientRequestIDs.MSG_SUBID_SUBSCRIBE.equals(subID) || ClientRequestIDs.MSG_SUBID_UNSUBSCRIBE.equals(subID)) {
				final String type = ServerFault.expect(parameter, EOValue.class).getValue();
				if (type == null) {
					throw ServerFault.invalidRequest("The notification type is missing.");
				}
				if (ClientRequestIDs.MSG_SUBID_SUBSCRIBE.equals(subID)) {
					session.subscribe(type);
				} else {
					session.unsubscribe(type);
				}
				return new EOBoolean(Boolean.TRUE);
			}
			break;
		case ClientRequestIDs.MSG_GROUP_ECLIPSE_CLIENT_UPDATE:
			if (ClientRequestIDs.MSG_SUBID_GET_UPDATESITE_FILE_DOWNLOAD_TRANSFER_IDs.equals(subID)
					|| ClientRequestIDs.MSG_SUBID_GET_UPDATECONTRAINTS_FILE_DOWNLOAD_TRANSFER_IDs.equals(subID)) {
				return this.transfers.lookUpUpdateFiles(session, parameter);
			}
			break;
		case ClientRequestIDs.MSG_GROUP_CLIENT_SOFTWARE_CONFIGURATION_LOGGING:
			if (ClientRequestIDs.MSG_SUBID_GET_CLIENTCONFIGINFO_UPLOAD_TRANSFER_ID.equals(subID)) {
				return this.transfers.configInfoUploadTransferID(session);
			} else if (ClientRequestIDs.MSG_SUBID_ARCHIVE_CLIENTCONFIGINFO.equals(subID)) {
				return this.transfers.archiveConfigInfo(session, parameter);
			}
			break;
		default:
		}
		throw ServerFault.invalidRequest("Unknown request " + group + "/" + subID);
	}

	/** The user name if the login message names a user and that user's password, else null. */
	private String authenticate(final EncodableObjectBase parameter) throws ServerFault {
		final EOGenericMessage login = ServerFault.expect(parameter, EOGenericMessage.class);
		final String userName = login.getAttribute("username");
		final String password = login.getAttribute("password2");
		if (userName == null || password == null || !StateStore.canon(password).equals(this.store.passwords.get(userName))) {
			LOGGER.info("Login refused for user " + userName);
			return null;
		}
		return userName;
	}

	/** User with groups and effective permissions, the server info and no licence, whatever the client asked. */
	private EOLoginResponse loginResponse(final Session session) {
		final EOUserAndGroupAndPermissions userData = new EOUserAndGroupAndPermissions(this.store.users.get(session.userName),
				this.store.groupsOf(session.userName), this.store.effectivePermissions(session.userName), Collections.emptyList());
		final EOLoginResponse response = new EOLoginResponse(session.id, userData,
				new EOServerInfo(UserRealmRepositoryTypes.DIRECTORYTYPE_PSCSERVER, this.serverURL), new EOLicenseInfo(false, null), LOGIN_OK);
		response.setSegmentExchangeProtocolSessionID(session.segmentSessionID);
		return response;
	}

	private static EOLoginResponse refusedLogin() {
		return new EOLoginResponse(null, null, null, null, LOGIN_INVALID);
	}

	private static EOException failure(final Exception e) {
		LOGGER.error("Request failed", e);
		final String stackTrace = StacktraceConverter.stacktraceToString(e);
		if (e instanceof EXDecoderException) {
			return new EOException(ServerExceptionTypes.EXCEPTION_GROUP_MESSAGE, ServerExceptionTypes.EXCEPTION_ID_INVALIDXML, e.getMessage(), stackTrace);
		}
		return new EOException(ServerExceptionTypes.EXCEPTION_GROUP_SERIOUS_ERROR, ServerExceptionTypes.EXCEPTION_ID_EXCEPTION, e.toString(), stackTrace);
	}
}
