package net.rim.protocol.im.service.soap;

/**
 * Contract of messages that can be used to invoke SOAP synchronization services.
 */
public interface SyncMessageInfo extends MessageBase {

    /**
     * Returns the identifier for the service used in a sync session.
     * 
     * @return the identifier for the service used in a sync session.
     */
    public String getMethodName();

    /**
     * Returns the namespace URI for the message.
     * 
     * @return the namespace URI for the message.
     */
    public String getNamespace();

    /**
     * Returns the identifier for the action message.
     * 
     * @return the identifier for the action message.
     */
    public String getAction();

}
