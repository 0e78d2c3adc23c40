/*
 * Holds a list of users for a list view and tells registered PSCListDataListener objects when it
 * changes. Users come from setUsers, from addElement, or from the two server loads, which send a
 * "User" request through PSCClientServiceFacade and turn each entry of the returned EOList into a
 * User or UserWithGroups. addElement keeps the list ordered by lower-cased user name, but only
 * while what is already there is ordered. Each change that goes through removeElement, addElement,
 * setUsers or a load sends an event to every listener in the order they were registered. clear and
 * clearSelectedFlag send none.
 */
package de.welreren.psc.client.model;

import de.welreren.lib.xml.encoding.EOList;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.communication.LoginCanceledException;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.communication.UnknownServerException;
import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOServerResponse;
import de.welreren.psc.shared.message.EOUser;
import de.welreren.psc.shared.message.EOUserAndGroups;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.text.StringMatcher;

public class UserListModel implements PSCListModel {
    /**
     * Liste mit User
     */
    protected List users = new ArrayList();
    /**
     * Listeners in the order they were registered. Each post method builds a new event object for
     * each listener.
     */
    private final List listeners = new ArrayList();

    public void clear() {
        users.clear();
    }

    public int getSize() {
        return users.size();
    }

    public User getElement(int index) {
        return (User) users.get(index);
    }

    public Object getElementAt(int index) {
        return users.get(index);
    }

    public Object[] toArray() {
        return users.toArray();
    }

    public Object set(int index, User replacement) {
        return users.set(index, replacement);
    }

    public int indexOf(Object o) {
        return users.indexOf(o);
    }

    /**
     * @param user
     * @return success
     */
    public boolean removeElement(User user) {
        // The index must be taken before the removal, because afterwards indexOf would no longer
        // find the user.
        int index = users.indexOf(user);
        boolean success = users.remove(user);

        if (success) {
            postRemoveEventToListeners(index, index);
        }

        return success;
    }

    /**
     * @param users
     */
    public void setUsers(List users) {
        // Keeps the caller's list itself, so later changes through this model also change that
        // list, and the reverse.
        this.users = users;
        postChangeEventToListeners(0, users.size());
    }

    public void loadUsersFromServer(String serverID)
        throws ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException {
        EOClientRequest request = new EOClientRequest("User", "GetAllUsers", null);

        EOServerResponse response = PSCClientServiceFacade.getFacade().sendRequest(serverID, request);
        // The list is cleared even when the response is null, so a null response leaves the model
        // empty.
        users.clear();

        if (response != null) {
            EOList list = (EOList) response.getResponseData();

            for (int i = 0; i < list.size(); i++) {
                // addElement skips duplicate and empty names and sends one add event per user,
                // followed by the change event below.
                addElement(new User((EOUser) list.get(i)));
            }
        }

        postChangeEventToListeners(0, users.size());
    }

    public void loadUsersWithGroupsFromServer(String serverID)
        throws ServerNotAvailableException, EXServerException, LoginCanceledException, UnknownServerException {
        EOClientRequest request = new EOClientRequest("User", "GetAllUsersWithGroups", null);

        EOServerResponse response = PSCClientServiceFacade.getFacade().sendRequest(serverID, request);

        if (response != null) {
            // Unlike loadUsersFromServer, a null response keeps the old contents. Entries are
            // appended without sorting or duplicate checks, and no add events are sent.
            users.clear();
            EOList list = (EOList) response.getResponseData();

            for (int i = 0; i < list.size(); i++) {
                EOUserAndGroups userGroups = (EOUserAndGroups) list.get(i);
                users.add(new UserWithGroups(userGroups));
            }
        }

        postChangeEventToListeners(0, users.size());
    }

    /**
     * @param user
     * @return success
     */
    public boolean addElement(User user) {
        // Finds the first name that sorts after the new one, ignoring case, and inserts before it.
        // Example: with "anna" and "carl", "Bob" compares below "anna" and above "carl", so it
        // goes in at index 1 and listeners get (1,1). If no name is greater, the loop leaves i at
        // the old size, which is where the user is appended.
        boolean inserted = false;
        String insertString = user.getUserName().toLowerCase();
        if (insertString.length() == 0) {
            return false;
        }
        int i = 0;

        for (i = 0; i < users.size(); i++) {
            int j = ((User) users.get(i)).getUserName().toLowerCase().compareTo(insertString);

            if (j == 0) {
                // The same name with a different case counts as a duplicate and is not added.
                return false;
            }
            else if (j > 0) {
                users.add(i, user);
                inserted = true;
                break;
            }
        }

        if (!inserted) {
            users.add(user);
        }

        postAddEventToListeners(i, i);
        return true;
    }

    /**
     * @param searchString
     */
    public User find(String searchString) {
        // Case-insensitive prefix match with wildcards still active: "an" matches "Anna", and '*'
        // or '?' typed by the user act as patterns. Returns the first match in list order, or null
        // if there is none.
        StringMatcher sm = new StringMatcher(searchString + "*", true, false);
        Iterator i = users.iterator();

        while (i.hasNext()) {
            User user = (User) i.next();

            if (sm.match(user.getUserName())) {
                return user;
            }
        }

        return null;
    }

    public String[] getUserNames() {
        String[] names = new String[users.size()];

        for (int i = 0; i < names.length; i++) {
            try {
                names[i] = ((User) users.get(i)).getUserName();
            }
            catch (ClassCastException e) {
            }
        }

        return names;
    }

    /**
     * Entfernt das Selektiertflag von allen Items in der Liste
     */
    public void clearSelectedFlag() {
        for (int i = 0; i < users.size(); i++) {
            ((User) users.get(i)).setSelected(false);
        }
    }

    private void postAddEventToListeners(int index0, int index1) {
        for (int i = 0; i < listeners.size(); i++) {
            PSCListDataListener l = (PSCListDataListener) listeners.get(i);
            l.intervalAdded(new PSCListDataEvent(this, 1, index0, index1));
        }
    }

    private void postRemoveEventToListeners(int index0, int index1) {
        for (int i = 0; i < listeners.size(); i++) {
            PSCListDataListener l = (PSCListDataListener) listeners.get(i);
            l.intervalRemoved(new PSCListDataEvent(this, 2, index0, index1));
        }
    }

    private void postChangeEventToListeners(int index0, int index1) {
        for (int i = 0; i < listeners.size(); i++) {
            PSCListDataListener l = (PSCListDataListener) listeners.get(i);
            l.contentsChanged(new PSCListDataEvent(this, 0, index0, index1));
        }
    }

    public void addListDataListener(PSCListDataListener l) {
        listeners.add(l);
    }

    public void removeListDataListener(PSCListDataListener l) {
        listeners.remove(l);
    }
}
