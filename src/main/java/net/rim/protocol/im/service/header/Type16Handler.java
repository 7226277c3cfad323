/*
 * Forwards a command 16 PDU to visitMessage and returns the visitor's verdict.
 */
package net.rim.protocol.im.service.header;

/**
 * Command 16 (message frame).
 */
final class Type16Handler implements PduHandler {
    public boolean handle(Pdu pdu, PduVisitor visitor) {
        return visitor.visitMessage(pdu);
    }
}
