/*
 * Forwards a command 0 PDU to visitNull and returns the visitor's verdict.
 */
package net.rim.protocol.im.service.header;

/**
 * Command 0 (acknowledgement).
 */
final class Type0Handler implements PduHandler {
    public boolean handle(Pdu pdu, PduVisitor visitor) {
        return visitor.visitNull(pdu);
    }
}
