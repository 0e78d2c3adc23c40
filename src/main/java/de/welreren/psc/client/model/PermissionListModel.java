/*
 * Edits permissions locally against a snapshot loaded from one server and sends the pending
 * changes on commit. permissionsOnServer holds the last loaded state, while addedPermissions and
 * deletedPermissions collect edits. The owner queries merge all three, so callers see the edited
 * state before commit. loadPermissionsFromServer must run first, because it records the serverID
 * that commitChanges uses; a commit ends by reloading, which empties both pending lists. Adding
 * cancels a matching pending delete, and deleting cancels a pending add with the same UID.
 */
package de.welreren.psc.client.model;

import de.welreren.lib.xml.encoding.EOGenericMessage;
import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOPermission;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.util.ArrayList;
import java.util.List;

public class PermissionListModel {
    private final List<EOPermission> permissionsOnServer;
    private final List<EOPermission> addedPermissions;
    private final List<EOPermission> deletedPermissions;
    /**
     * Set only by loadPermissionsFromServer; null until that has run.
     */
    private String serverID;

    public PermissionListModel() {
        this.permissionsOnServer = new ArrayList<EOPermission>();
        this.addedPermissions = new ArrayList<EOPermission>();
        this.deletedPermissions = new ArrayList<EOPermission>();
    }

    /**
     * The snapshot and pending edits are cleared only after the response arrives, so if
     * sendRequest throws they are all kept. A null response leaves an empty snapshot.
     */
    public void loadPermissionsFromServer(final String serverID) throws ServerNotAvailableException, EXServerException, LoginCanceledException,
            UnknownServerException {
        this.serverID = serverID;

        EOGenericMessage genericParameter = new EOGenericMessage();
        // Requests the permission subset whose UID and type are both SERVER.
        genericParameter.addAttribute("permissionSubSetUID", "SERVER");
        genericParameter.addAttribute("permissionSubSetType", "SERVER");

        EOClientRequest request = new EOClientRequest("permission", "getPermissionOfSubSet", genericParameter);

        EOServerResponse response = PSCClientServiceFacade.getFacade().sendRequest(serverID, request);
        this.permissionsOnServer.clear();
        this.addedPermissions.clear();
        this.deletedPermissions.clear();

        if (response != null) {
            for (EncodableObjectBase element : (EOList<EncodableObjectBase>) response.getResponseData()) {
                permissionsOnServer.add((EOPermission) element);
            }
        }
    }

    /**
     * Sends additions before deletions, each as one EOList request, then reloads. An exception
     * from either request ends the method before the reload, leaving both pending lists unchanged.
     */
    public void commitChanges() throws ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException {
        EOClientRequest request = new EOClientRequest("permission", "addPermissions", new EOList(addedPermissions));

        EOServerResponse response = PSCClientServiceFacade.getFacade().sendRequest(serverID, request);

        request = new EOClientRequest("permission", "deletePermissions", new EOList(deletedPermissions));

        response = PSCClientServiceFacade.getFacade().sendRequest(serverID, request);

        loadPermissionsFromServer(this.serverID);
    }

    public void discardChanges() {
        addedPermissions.clear();
        deletedPermissions.clear();
    }

    /**
     * Returns the snapshot entries owned by this user that are not pending deletion, followed by
     * the user's pending additions. Example: the snapshot holds P1 and P2 for user u1, P2 is
     * pending deletion and P3 is pending addition, so the result is P1, P3.
     */
    public List<EOPermission> getPermissionsOfUser(final String userName) {
        assert userName != null : "no username given";
        final List<EOPermission> result = new ArrayList<EOPermission>();

        for (final EOPermission p : permissionsOnServer) {
            if (p.isOwnerTypeUser() && userName.equals(p.getOwnerID()) && !isDeleted(p)) {
                result.add(p);
            }
        }

        // toAddPermissions
        for (final EOPermission p : addedPermissions) {
            if (p.isOwnerTypeUser() && userName.equals(p.getOwnerID())) {
                result.add(p);
            }
        }

        return result;
    }

    /**
     * Same merge as getPermissionsOfUser, but for owners of group type.
     */
    public List<EOPermission> getPermissionsOfGroup(final String groupName) {
        assert groupName != null : "no groupName given";
        final List<EOPermission> result = new ArrayList<EOPermission>();

        for (final EOPermission p : permissionsOnServer) {
            if (p.isOwnerTypeGroup() && groupName.equals(p.getOwnerID()) && !isDeleted(p)) {
                result.add(p);
            }
        }

        for (final EOPermission p : addedPermissions) {
            if (p.isOwnerTypeGroup() && groupName.equals(p.getOwnerID())) {
                result.add(p);
            }
        }

        return result;
    }

    /**
     * Matches by permission UID, not object identity; each pending deletion's UID must be
     * non-null, since equals is called on it.
     */
    private boolean isDeleted(final EOPermission permission) {

        for (final EOPermission deletedPermission : this.deletedPermissions) {
            if (deletedPermission.getPermissionUID().equals(permission.getPermissionUID())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Searches pending deletions from newest to oldest. The first one with equal rights, owner ID
     * and owner type is withdrawn instead of queuing an addition, because the server still holds
     * it. No duplicate check is made against the snapshot or earlier additions.
     */
    public void addPermission(final EOPermission newPermission) {

        for (int i = deletedPermissions.size() - 1; i > -1; i--) {
            EOPermission deletedPermission = deletedPermissions.get(i);

            if (deletedPermission.hasEqualRights(newPermission) && deletedPermission.getOwnerID().equals(newPermission.getOwnerID())
                    && deletedPermission.getOwnerType() == newPermission.getOwnerType()) {
                deletedPermissions.remove(i);
                return;
            }
        }

        this.addedPermissions.add(newPermission);
    }

    /**
     * A permission that is only queued for addition, matched by UID, is simply dropped from that
     * queue, so nothing is sent for it; otherwise it is queued for deletion.
     */
    public void deletePermission(final EOPermission permission) {

        for (int i = addedPermissions.size() - 1; i > -1; i--) {
            EOPermission addedPermission = addedPermissions.get(i);

            if (addedPermission.getPermissionUID().equals(permission.getPermissionUID())) {
                addedPermissions.remove(i);
                return;
            }
        }

        this.deletedPermissions.add(permission);
    }
}
