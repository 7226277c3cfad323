/*
 * Forwards a command 129 PDU to visitConnect and returns the visitor's verdict.
 */
package net.rim.protocol.im.service.header;

/**
 * Command 129 (connect reply).
 */
final class Type129Handler implements PduHandler {
    public boolean handle(Pdu pdu, PduVisitor visitor) {
        return visitor.visitConnect(pdu);
    }
}
