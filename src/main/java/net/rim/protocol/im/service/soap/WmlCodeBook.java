package net.rim.protocol.im.service.soap;

import net.rim.protocol.im.service.session.ServiceDescriptor;

/**
 * Contract implemented by SOAP synchronization messages.
 */
public interface WmlCodeBook extends MessageBase {

    /**
     * Sets the identifier of the message.
     * 
     * @param messageId the message identifier.
     */
    public void setMessageId(String messageId);

    /**
     * Sets the identifier for the sub-service synchronized by the message.
     * 
     * @param identity the service identifier.
     */
    public void setIdentity(ServiceDescriptor identity);

    /**
     * Sets the identifier for the session.
     * 
     * @param sessionId the session identifier.
     */
    public void setSessionId(String sessionId);

    /**
     * Sets the identifier for the action attached to the message.
     * 
     * @param identifier Identifier of the action.
     */
    public void setAction(String identifier);

    /**
     * Sets the client identifier attached to the message.
     * 
     * @param clientId the client identifier.
     */
    public void setMessageUuid(String clientId);

}
