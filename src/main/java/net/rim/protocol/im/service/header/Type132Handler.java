/*
 * Forwards a command 132 PDU to visitIdle and returns the visitor's verdict.
 */
package net.rim.protocol.im.service.header;

/**
 * Command 132 (ping reply).
 */
final class Type132Handler implements PduHandler {
    public boolean handle(Pdu pdu, PduVisitor visitor) {
        return visitor.visitIdle(pdu);
    }
}
