/*
 * Collects the header names shared by the code that writes addressing headers and the code that
 * reads received ones. The names at the end are aliases for the reading side: each is the same
 * QName object as ACTION, ADDRESS, ID or MESSAGE_ID, so changing one of those changes what is read
 * as well.
 */
package net.rim.protocol.im.service.soap;

import javax.xml.namespace.QName;

import net.rim.protocol.im.service.security.SecurityHeader;
import net.rim.protocol.im.service.session.CoreConstants;

/**
 * The SOAP headers that address a message: WS-Addressing's message id, destination and action,
 * and the routing header that names the session and the device address.
 */
public interface MessageBase {
    /** WS-Addressing namespace. */
    static final String ADDRESSING_NAMESPACE = "http://schemas.xmlsoap.org/ws/2004/08/addressing";

    /**
     * The wsa prefix is used when writing; matching ignores it, since QName equality compares only
     * the namespace and the local part.
     */
    static final QName MESSAGE_ID = new QName(ADDRESSING_NAMESPACE, "MessageID", "wsa");

    static final QName TO = new QName(ADDRESSING_NAMESPACE, "To", "wsa");

    static final QName ACTION = new QName(ADDRESSING_NAMESPACE, "Action", "wsa");

    /** The attribute that names the message id element for signing. */
    static final QName DUR = new QName(SecurityHeader.UTILITY_NAMESPACE, "Id", "wsu");

    /** The routing header: the session id and the target device address. */
    static final QName ROUTING = new QName(CoreConstants.NAMESPACE, "Routing", CoreConstants.PREFIX);

    /**
     * ID, TARGET and ADDRESS share the namespace and prefix of the routing header.
     */
    static final QName ID = new QName(CoreConstants.NAMESPACE, "ID", CoreConstants.PREFIX);

    static final QName TARGET = new QName(CoreConstants.NAMESPACE, "Target", CoreConstants.PREFIX);

    static final QName ADDRESS = new QName(CoreConstants.NAMESPACE, "Address", CoreConstants.PREFIX);

    /** The action of a received message. */
    static final QName ACTION_HEADER_NAME = ACTION;

    /** The device address of a received message: uuid:client/service;revision. */
    static final QName DEVICE_ADDRESS_HEADER_NAME = ADDRESS;

    /** The session a received message belongs to. */
    static final QName SESSION_ID_HEADER = ID;

    /** The sender's id of a received message. */
    static final QName TRANSACTION_ID_HEADER = MESSAGE_ID;
}
