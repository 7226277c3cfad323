/*
 * Forwards a command 255 PDU to visitError and returns the visitor's verdict.
 */
package net.rim.protocol.im.service.header;

/**
 * Command 255 (error).
 */
final class Type255Handler implements PduHandler {
    public boolean handle(Pdu pdu, PduVisitor visitor) {
        return visitor.visitError(pdu);
    }
}
