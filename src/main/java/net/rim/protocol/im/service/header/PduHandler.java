package net.rim.protocol.im.service.header;

/**
 * Hands a PDU of one command to the matching method of a visitor.
 */
interface PduHandler {
    /**
     * @return what the visitor returned: <code>PduVisitor.ACCEPT</code> or
     * <code>PduVisitor.FORWARD</code>.
     */
    boolean handle(Pdu pdu, PduVisitor visitor);
}
