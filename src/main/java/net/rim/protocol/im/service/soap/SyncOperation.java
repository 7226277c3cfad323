package net.rim.protocol.im.service.soap;

import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.security.SessionTokenWriter;
import net.rim.protocol.im.service.session.ServiceDescriptor;

/**
 * SOAP operation invoking a SOAP synchronization service over a transport connector.
 */
public interface SyncOperation extends BindingLayer {

    /** Returns new Sync body request. */
    public WmlCodeBook newRequest();

    /** Returns the security token writer of the operation. */
    public SessionTokenWriter getTokenWriter();

    /**
     * Sets the information attached to the devices that requests service.
     * 
     * @param deviceOptions the device options.
     */
    public void setDeviceOptions(DeviceOptions2 deviceOptions);

    /**
     * Sets the information attached to the application using the service.
     * 
     * @param messageOptions the message options.
     */
    public void setApplication(ApplicationInfo messageOptions);

    /**
     * Sets the billing information of the call.
     * 
     * @param policyId the billing information.
     */
    public void setRouting(BillingInfo policyId);

    /**
     * Returns the identifier for the service/sub service used in a sync session.
     * 
     * @return the identifier for the service/sub service used in a sync session.
     */
    public ServiceDescriptor getIdentity();
    
    /**
     * Returns the ID of the SOAP operation.
     * 
     * @return the ID of the SOAP operation.
     */
    @Override
    public String getAction();

}
