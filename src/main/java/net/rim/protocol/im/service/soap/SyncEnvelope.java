package net.rim.protocol.im.service.soap;

import net.rim.protocol.im.service.security.ContextToken;
import net.rim.protocol.im.service.sync.SyncInfo;

/**
 * Contract implemented by SOAP request/reply messages used to synchronize services.
 */
public interface SyncEnvelope extends MessageListener {

    /**
     * Returns the security token attached to the message.
     * 
     * @return the security token attached to the message.
     */
    public ContextToken getContextToken();

    /**
     * Returns the billing information attached to the SOAP message.
     * 
     * @return the billing information attached to the SOAP message.
     */
    public BillingInfo getBillingInfo();

    /**
     * Returns the information associated with the sync corresponding to the message.
     * 
     * @return the information associated with the sync corresponding to the message.
     */
    public SyncInfo getSyncInfo();

}
