package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;

/**
 * This class represents permissions to access objects with certain operations (or operations groups).
 */
public class EOPermission extends EOEncodableObject implements IPermission, Cloneable {
    /**
     * Grants an operation, and optionally a second one, on an operand or subset to an owner.
     * ownerType defaults to 0, so a new permission reports a user owner until another type is set.
     */
    public static String XML_NAME = "psc.permission";

    private String permissionUID;
    private String subSetUID;
    private String subSetType;
    private String operandUID;
    private String operandType;
    private String ownerUID;
    private int ownerType;
    private String operation;
    private String operation2;

    /**
     * Owner type codes, written as the ownerType attribute.
     */
    public static final int OWNER_TYPE_USER = 0;
    public static final int OWNER_TYPE_GROUP = 1;
    public static final int OWNER_TYPE_ROLE = 2;

    // attribute tags
    private static final String ATTR_TAG_PERMISSION_UID = "permissionUID";
    private static final String ATTR_TAG_SUB_SET_UID = "subSetUID";
    private static final String ATTR_TAG_SUB_SET_TYPE = "subSetType";
    private static final String ATTR_TAG_OPERAND_UID = "operandUID";
    private static final String ATTR_TAG_OPERAND_TYPE = "operandType";
    private static final String ATTR_TAG_OWNER_UID = "ownerUID";
    private static final String ATTR_TAG_OWNER_TYPE = "ownerType";
    private static final String ATTR_TAG_OPERATION = "operation";
    private static final String ATTR_TAG_OPERATION2 = "operation2";

    /**
     * Constructor
     */
    public EOPermission() {
        super(XML_NAME);
    }

    /**
     * Constructor
     *
     * @param xmlContext Parse context
     */
    public EOPermission(XMLContext xmlContext) {
        super(XML_NAME, xmlContext);
    }

    /**
     * ${@inheritDoc}
     */
    protected boolean addChildFromXML(EncodableObjectBase newChild) {
        // Permissions have no child elements, so every child is reported as unknown.
        return false;
    }

    /**
     * Use to dublicate an object.
     *
     * @param permission to dublicate.
     */
    public EOPermission(EOPermission permission) {
        // Copies through the setters. With assertions enabled the source must pass their checks:
        // non-null operand type, operation, owner ID, permission UID, sub set type and sub set
        // UID.
        super(XML_NAME);
        setOperandType(permission.getOperandType());
        setOperandUID(permission.getOperandUID());
        setOperation(permission.getOperation());
        setOperation2(permission.getOperation2());
        setOwnerID(permission.getOwnerID());
        setOwnerType(permission.getOwnerType());
        setPermissionUID(permission.getPermissionUID());
        setSubSetType(permission.getSubSetType());
        setSubSetUID(permission.getSubSetUID());
    }

    /**
     * ${@inheritDoc}
     */
    protected void appendAttributesToXML(WriteContext writeContext)
            throws EXEncoderException {
        appendAttrToXML(writeContext, ATTR_TAG_PERMISSION_UID, this.permissionUID);
        appendAttrToXML(writeContext, ATTR_TAG_SUB_SET_UID, this.subSetUID);
        appendAttrToXML(writeContext, ATTR_TAG_SUB_SET_TYPE, this.subSetType);
        appendAttrToXML(writeContext, ATTR_TAG_OPERAND_UID, this.operandUID);
        appendAttrToXML(writeContext, ATTR_TAG_OPERAND_TYPE, this.operandType);
        appendAttrToXML(writeContext, ATTR_TAG_OWNER_UID, this.ownerUID);
        appendAttrToXML(writeContext, ATTR_TAG_OWNER_TYPE, this.ownerType);
        appendAttrToXML(writeContext, ATTR_TAG_OPERATION, this.operation);

        // operation2 is optional and left out when null. Parsing without it keeps the field null,
        // so the absence survives a round trip.
        if (this.operation2 != null) {
            appendAttrToXML(writeContext, ATTR_TAG_OPERATION2, this.operation2);
        }
    }

    /**
     * ${@inheritDoc}
     */
    protected boolean hasChildren() {
        return false;
    }

    /**
     * ${@inheritDoc}
     */
    protected boolean setAttributeFromXML(String name, String value) {
        boolean success = true;
        if (name.equals(ATTR_TAG_PERMISSION_UID)) {
            this.permissionUID = value;
        } else if (name.equals(ATTR_TAG_SUB_SET_UID)) {
            this.subSetUID = value;
        } else if (name.equals(ATTR_TAG_SUB_SET_TYPE)) {
            this.subSetType = value;
        } else if (name.equals(ATTR_TAG_OPERAND_UID)) {
            this.operandUID = value;
        } else if (name.equals(ATTR_TAG_OPERAND_TYPE)) {
            this.operandType = value;
        } else if (name.equals(ATTR_TAG_OWNER_UID)) {
            this.ownerUID = value;
        } else if (name.equals(ATTR_TAG_OWNER_TYPE)) {
            // The owner type arrives as text and is converted here; the assertion in setOwnerType
            // does not run on this path.
            this.ownerType = toInt(value);
        } else if (name.equals(ATTR_TAG_OPERATION)) {
            this.operation = value;
        } else if (name.equals(ATTR_TAG_OPERATION2)) {
            this.operation2 = value;
        } else {
            success = false;
        }

        return success;
    }

    /**
     * ${@inheritDoc}
     */
    protected void writeChildrenToXML(WriteContext writeContext, int depth)
            throws EXEncoderException {
    }

    /**
     * Return the type of the operand.
     *
     * @return operand type
     */
    public String getOperandType() {
        return this.operandType;
    }

    /**
     * Return the unique ID of the operand.
     *
     * @return operand ID
     */
    public String getOperandUID() {
        return this.operandUID;
    }

    /**
     * Return the allowed operation.
     *
     * @return allowed operation
     */
    public String getOperation() {
        return this.operation;
    }

    /**
     * Return the allowed second operation.
     *
     * @return allowed second operation.
     */
    public String getOperation2() {
        return this.operation2;
    }

    /**
     * Check if the owner of this permission object is the user.
     *
     * @return true if the owner is a user, false otherwise
     */
    public boolean isOwnerTypeUser() {
        if (this.ownerType == OWNER_TYPE_USER) {
            return true;
        }
        return false;
    }

    /**
     * Check if the owner of this permission object is the group.
     *
     * @return true if the owner is a group, false otherwise
     */
    public boolean isOwnerTypeGroup() {
        if (this.ownerType == OWNER_TYPE_GROUP) {
            return true;
        }
        return false;
    }


    /**
     * Return the ID of the group or user object
     *
     * @return owner ID
     */
    public String getOwnerID() {
        return this.ownerUID;
    }

    /**
     * Return the owner type.
     *
     * @return owner type.
     */
    public int getOwnerType() {
        return this.ownerType;
    }

    /**
     * Return the unique ID of the permission object
     *
     * @return permission UID
     */
    public String getPermissionUID() {
        return this.permissionUID;
    }


    /**
     * Return the type of subset of operands.
     *
     * @return sub set type
     */
    public String getSubSetType() {
        return this.subSetType;
    }

    /**
     * Return the unique ID of the sub set of operands
     *
     * @return subset UID
     */
    public String getSubSetUID() {
        return this.subSetUID;
    }

    public void setOperandType(String value) {
        // These length limits are checked only when assertions are enabled. Operand type must be
        // non-null, since length() is called on it, and at most 255 characters.
        assert value.length() < 256 : "operand type to large";
        this.operandType = value;
    }

    public void setOperandUID(String value) {
        // Operand UID may be null; otherwise it holds at most 32 characters.
        assert value == null || value.length() < 33 : "operand UID to large";
        this.operandUID = value;
    }

    public void setOperation(String value) {
        assert value != null : "operation may not be null";
        assert value.length() < 256 : "operation to large";
        this.operation = value;
    }

    public void setOperation2(String operation2) {
        assert operation2 == null || operation2.length() < 256 : "operation2 to large";
        this.operation2 = operation2;
    }

    public void setOwnerTypeUser() {
        this.ownerType = OWNER_TYPE_USER;
    }

    public void setOwnerTypeGroup() {
        this.ownerType = OWNER_TYPE_GROUP;
    }

    public void setOwnerType(int value) {
        // Only the three OWNER_TYPE_* codes, 0, 1 and 2, pass the assertion.
        assert value == OWNER_TYPE_USER || value == OWNER_TYPE_GROUP || value == OWNER_TYPE_ROLE : "invalid owner type";
        this.ownerType = value;
    }

    public void setOwnerID(String value) {
        assert value != null : "owner UID may not be null";
        // Owner UID may hold up to 63 characters, a larger bound than the 32 used for the other
        // UIDs.
        assert value.length() < 64 : "owner UID to large";
        this.ownerUID = value;
    }

    public void setPermissionUID(String value) {
        assert value != null : "permission UID may not be null";
        assert value.length() < 33 : "permission UID to large";
        this.permissionUID = value;
    }

    public void setSubSetType(String value) {
        assert value != null : "sub set type may not be null";
        assert value.length() < 33 : "sub set type to large";
        this.subSetType = value;
    }

    public void setSubSetUID(String value) {
        assert value != null : "sub set UID may not be null";
        assert value.length() < 33 : "sub set UID to large";
        this.subSetUID = value;
    }

    /**
     * This function returns true if the permission grants the same rights to the same owner as this one.
     *
     * @param p the permission to compare with
     * @return true if equal, false otherwise
     */
    public boolean isEqual(EOPermission p) {
        // Same rights plus same owner type and owner ID. The permission UID is not compared, so
        // two permissions with different UIDs can still be equal here.
        if (this == p) {
            return true;
        }

        if (!hasEqualRights(p)) {
            return false;
        }

        // check owner ID's
        if (p.getOwnerType() != getOwnerType()) {
            return false;
        }

        if (!equals(p.getOwnerID(), this.getOwnerID())) {
            return false;
        }

        return true;
    }

    public boolean hasEqualRights(EOPermission permission) {
        // Compares operand, operations and subset but neither owner nor permission UID; null
        // matches only null.
        if (!equals(this.operandType, permission.operandType)) {
            return false;
        }

        if (!equals(this.operandUID, permission.operandUID)) {
            return false;
        }

        if (!equals(this.operation, permission.operation)) {
            return false;
        }

        if (!equals(this.operation2, permission.operation2)) {
            return false;
        }

        if (!equals(this.subSetType, permission.subSetType)) {
            return false;
        }

        if (!equals(this.subSetUID, permission.subSetUID)) {
            return false;
        }
        return true;
    }

    /**
     * This method checks if two strings are equal, if both are null true returned.
     *
     * @param s1 The first String.
     * @param s2 The second String.
     * @return True if equal, false else.
     */
    private boolean equals(String s1, String s2) {
        // Overload for two strings, not Object.equals; calls in this class with two String
        // arguments resolve here.
        if ((s1 == null) && (s2 == null)) {
            return true;
        }
        if ((s1 != null) && (s2 != null) && (s1.equals(s2))) {
            return true;
        }
        return false;
    }

    /**
     * Creates a clone of the permission.
     *
     * @return The cloned permission.
     * @throws CloneNotSupportedException If the permission can't be cloned.
     */
    public Object clone() throws CloneNotSupportedException {
        EOPermission clone;

        // No field is handled separately; the copy is whatever super.clone() returns.
        clone = (EOPermission)super.clone();
        return clone;
    }
}
