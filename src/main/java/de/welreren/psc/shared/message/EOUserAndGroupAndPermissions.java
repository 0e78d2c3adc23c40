package de.welreren.psc.shared.message;

import com.velrevia.lib.java.collectionmaps.MapMap;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.psc.shared.IPermissionsChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A EOUserAndGroupAndPermissions holds one user with its corresponding groups and permissions.
 * 
 * 
 */
public class EOUserAndGroupAndPermissions extends EOEncodableObject {

  public static final String XML_NAME = "UserWithPermissions";

  private static final String GROUP_LIST = "groups";
  private static final String PERMISSION_LIST = "permissions";

  private final Collection<IPermissionsChangeListener> permissionsChangeListeners = new ArrayList<IPermissionsChangeListener>();

  private MapMap<String, String, ArrayList<EOPermission>> permissions_of_subset_for_operand = new MapMap<String, String, ArrayList<EOPermission>>();

  private EOList<EOPermission> allPermissions = new EOList<EOPermission>(PERMISSION_LIST);
  private EOList<EOGroup> groups = new EOList<EOGroup>(GROUP_LIST);
  private EOUser user;

  public EOUserAndGroupAndPermissions() {
    super(XML_NAME);
  }

  public EOUserAndGroupAndPermissions(EOUser user, Collection<? extends EOGroup> groups, Collection<? extends EOPermission> permissions, Collection<? extends EOPermission> allRolesPermissions) {
    super(XML_NAME);
    setUser(user);
    setGroups(groups);
    setPermissions(permissions);
    addPermissions(allRolesPermissions);
  }

  public EOUserAndGroupAndPermissions(XMLContext context) {
    super(XML_NAME, context);
  }

  /**
   * 
   * @param writeContext
   *          Contains stream and current online field
   */
  @Override
  protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
    // do nothing
  }

  @Override
  protected boolean setAttributeFromXML(String name, String value) {
    return false; // do nothing
  }

  @Override
  protected boolean hasChildren() {
    if (user == null && allPermissions == null) {
      return false;
    }
    return true;
  }

  /**
   * write children to XML
   * 
   * @param writeContext
   *          Contains stream and current online field
   */
  @Override
  protected void writeChildrenToXML(WriteContext writeContext, int id) throws EXEncoderException {
    if (user != null) {
      user.writeXMLBody(writeContext, id);
    }
    if (allPermissions != null) {
      allPermissions.writeXMLBody(writeContext, id);
    }
    if (groups != null) {
      groups.writeXMLBody(writeContext, id);
    }
  }

  @Override
  protected boolean addChildFromXML(final EncodableObjectBase newChild) {

    if (newChild.getTag().equals(EOUser.XML_NAME)) {
      user = (EOUser) newChild;
      return true;
    }
    if (newChild.getTag().equals("List")) {
      EOList list = (EOList) newChild;
      if (GROUP_LIST.equals(list.getRole())) {
        groups = list;
        return true;
      }
      if (PERMISSION_LIST.equals(list.getRole())) {
        setPermissions(list);
        return true;
      }
    }
    return false; // unknown child
  }

  public void addPermissionsChangeListener(IPermissionsChangeListener listener) {
    if (!permissionsChangeListeners.contains(listener)) {
      permissionsChangeListeners.add(listener);
    }
  }

  public void removePermissionsChangeListener(IPermissionsChangeListener listener) {
    permissionsChangeListeners.remove(listener);
  }

  public ArrayList<EOPermission> getAllPermissionsOfSubsetForOperand(String subSetUID, String operandUID) {
    // get all permissions for this subSet and operand
    return permissions_of_subset_for_operand.get(subSetUID, operandUID);
  }

  public Collection<EOPermission> getAllPermissions() {
    return this.allPermissions;
  }

  public EOList<EOGroup> getGroups() {
    return this.groups;
  }

  public EOUser getUser() {
    return user;
  }

  /**
   * Set the permissions to a new set of permissions
   * 
   * @param permissions
   *          the permissions to be set
   */
  public void setPermissions(Collection<? extends EOPermission> permissions) {
    // delete all old permissions
    allPermissions = new EOList<EOPermission>(PERMISSION_LIST);
    permissions_of_subset_for_operand = new MapMap<String, String, ArrayList<EOPermission>>();

    // insert the new permissions
    addPermissions(permissions);
  }

  /**
   * Set the groups to a new set of groups
   * 
   * @param groups
   *          the groups to be set
   */
  public void setGroups(Collection<? extends EOGroup> groups) {
    this.groups.clear();
    this.groups.addAll(groups);
  }

  /**
   * Adds the given permission
   * 
   * @param permission
   */
  public void addPermission(EOPermission permission) {
    allPermissions.add(permission);

    // permissions of subSet for operand
    ArrayList<EOPermission> permissions = permissions_of_subset_for_operand.get(permission.getSubSetUID(), permission.getOperandUID());
    if (permissions == null) {
      permissions = new ArrayList<EOPermission>();
      permissions_of_subset_for_operand.put(permission.getSubSetUID(), permission.getOperandUID(), permissions);
    }
    permissions.add(permission);

    for (IPermissionsChangeListener listener : permissionsChangeListeners) {
      listener.permissionAdded(permission);
    }
  }

  /**
   * Add the given permissions
   * 
   * @param permissionsToAdd
   *          the permissions to be added
   */
  public void addPermissions(Collection<? extends EOPermission> permissionsToAdd) {
    for (EOPermission permission : permissionsToAdd) {
      addPermission(permission);
    }
  }

  /**
   * Remove the given permission (if it exists in the permissions)
   * 
   * @param permission
   */
  public void removePermission(EOPermission permission) {
    {
      Iterator<EOPermission> i = allPermissions.iterator();
      while (i.hasNext()) {
        EOPermission contained = i.next();
        if (contained.getPermissionUID().equals(permission.getPermissionUID())) {
          i.remove();
          break;
        }
      }
    }
    {
      ArrayList<EOPermission> containedList = permissions_of_subset_for_operand.get(permission.getSubSetUID(), permission.getOperandUID());
      if (containedList != null) {
        Iterator<EOPermission> containedIterator = containedList.iterator();
        while (containedIterator.hasNext()) {
          EOPermission contained = containedIterator.next();
          if (contained.getPermissionUID().equals(permission.getPermissionUID())) {
            containedIterator.remove();
            break;
          }
        }
      }
    }

    for (IPermissionsChangeListener listener : permissionsChangeListeners) {
      listener.permissionsRemoved(permission);
    }
  }

  /**
   * Remove the given permissions
   * 
   * @param permissions
   *          the permissions to be removed
   */
  public void removePermissions(Collection<EOPermission> permissionsToRemoved) {
    for (EOPermission permission : permissionsToRemoved) {
      removePermission(permission);
    }
  }

  /**
   * Add a new group to the existing groups
   * 
   * @param group
   *          the group to be added
   */
  public void addGroup(EOGroup group) {
    groups.add(group);
  }

  /**
   * @param user
   *          the user to set
   */
  public void setUser(EOUser user) {
    this.user = user;
  }

}
