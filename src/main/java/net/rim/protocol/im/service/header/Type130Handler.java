/*
 * Forwards a command 130 PDU to visitReconnect and returns the visitor's verdict.
 */
package net.rim.protocol.im.service.header;

/**
 * Command 130 (reconnect reply).
 */
final class Type130Handler implements PduHandler {
    public boolean handle(Pdu pdu, PduVisitor visitor) {
        return visitor.visitReconnect(pdu);
    }
}
