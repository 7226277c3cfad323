package net.rim.protocol.im.service.soap;

/**
 * Receives each kind of parsed SOAP message.
 */
public interface FaultInspector {
    /** A response to a request of this client. */
    void inspect(SyncEnvelope envelope);

    /** A fault, or a message this client does not support. */
    void inspect(SyncMessageReply reply);

    /** A request or notification the server sent. */
    void visit(SyncReply request);
}
