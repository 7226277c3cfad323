package net.rim.protocol.im.service.soap;

import javax.xml.namespace.QName;

import net.rim.protocol.im.service.session.CoreConstants;

/**
 * Entries of the detail of a SOAP fault.
 */
public interface FaultDetailNames {
    /** The error code; a positive value is the delay after which the request may be retried. */
    static final QName ERROR_CODE = new QName(CoreConstants.NAMESPACE, "ErrorCode", CoreConstants.PREFIX);
}
