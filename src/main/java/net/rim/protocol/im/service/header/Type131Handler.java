/*
 * Forwards a command 131 PDU to visitDisconnect and returns the visitor's verdict.
 */
package net.rim.protocol.im.service.header;

/**
 * Command 131 (disconnect reply).
 */
final class Type131Handler implements PduHandler {
    public boolean handle(Pdu pdu, PduVisitor visitor) {
        return visitor.visitDisconnect(pdu);
    }
}
