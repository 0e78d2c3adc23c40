/*
 * Bundles a serial number with a list of notifications into one XML message that has no attributes
 * and two children. On reading, the children are told apart by tag, class and a role string. The
 * non-parsing constructor stamps those same roles on them so that addChildFromXML recognises them
 * when the written XML is read back.
 */
package de.welreren.psc.shared.message;

import de.welreren.lib.xml.encoding.EOEncodableObject;
import de.welreren.lib.xml.encoding.EOList;
import de.welreren.lib.xml.encoding.EXEncoderException;
import de.welreren.lib.xml.encoding.EncodableObjectBase;
import de.welreren.lib.xml.encoding.XMLContext;
import de.welreren.lib.xml.primitiveTypes.EOLong;

import java.util.List;

public class EONotificationPacket extends EOEncodableObject {
    public static final String XML_NAME = "NotificationPacket";
    public static final String ROLE_NOTIFICATION_PACKET_SERIAL = "NotificationPacketSerial";
    private static final String ROLE_NOTIFICATIONS = "Notifications";

    public static final long NOTIFICATION_PACKET_SERIAL_INITIAL_VALUE = 0;

    private EOLong notificationPacketSerial;
    private EOList<EONotification> notifications;

    public EONotificationPacket(XMLContext xmlContext) {
        super(XML_NAME, xmlContext);
    }

    /**
     * Keeps the given list itself, not a copy, and sets its role, so the caller's list object is
     * changed as well. The serial is wrapped in a new EOLong.
     */
    public EONotificationPacket(long p_notificationPacketSerial, EOList<EONotification> p_notifications) {
        super(XML_NAME);
        this.notificationPacketSerial = new EOLong(p_notificationPacketSerial);
        this.notificationPacketSerial.setRole(EONotificationPacket.ROLE_NOTIFICATION_PACKET_SERIAL);
        this.notifications = p_notifications;
        this.notifications.setRole(EONotificationPacket.ROLE_NOTIFICATIONS);
    }

    @Override
    protected void appendAttributesToXML(WriteContext writeContext) throws EXEncoderException {
    }

    @Override
    protected boolean setAttributeFromXML(String name, String value) {
        return false;
    }

    @Override
    protected boolean hasChildren() {
        // Always true, because writeChildrenToXML writes both children unconditionally; both
        // fields therefore need to be non-null before writing.
        return true;
    }

    @Override
    protected void writeChildrenToXML(WriteContext writeContext, int depth) throws EXEncoderException {
        this.notificationPacketSerial.writeXMLBody(writeContext, depth);
        this.notifications.writeXMLBody(writeContext, depth);
    }

    @Override
    protected boolean addChildFromXML(EncodableObjectBase newChild) {
        // A child is accepted only when its tag, class and role all match. For example, an EOLong
        // whose role is not NotificationPacketSerial returns false. The list cast is unchecked, so
        // element types are not verified here.
        if ((newChild.getTag().equals("frame.datatype.long")) && (newChild instanceof EOLong)
                && (EONotificationPacket.ROLE_NOTIFICATION_PACKET_SERIAL.equals(((EOLong)newChild).getRole()))) {
            this.notificationPacketSerial = (EOLong)newChild;
        } else if (newChild.getTag().equals("List") && (newChild instanceof EOList)
                && (EONotificationPacket.ROLE_NOTIFICATIONS.equals(((EOList)newChild).getRole()))) {
            this.notifications = (EOList<EONotification>)newChild;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Needs the serial child, set by the second constructor or by parsed XML, before it is called.
     */
    public long getNotificationPacketSerial() {
        return this.notificationPacketSerial.getValue();
    }

    public List<EONotification> getNotifications() {
        return this.notifications;
    }
}
