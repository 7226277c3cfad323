package net.rim.protocol.im.service.sync;

import net.rim.protocol.im.service.session.ServiceDescriptor;

/**
 * Defines properties about the state synchronized for a given service or sub-service.
 */
public interface SyncCursor {

    /**
     * Sets the identifier for the sub-service to synchronize.
     * 
     * @param identity The service identifier.
     */
    public void setIdentity(ServiceDescriptor identity);

    /**
     * Returns the identifier for the service/sub service used in a sync session.
     * 
     * @return the identifier for the service/sub service used in a sync session.
     */
    public ServiceDescriptor getIdentity();

    /**
     * Sets the sub-service revision to synchronize.
     * 
     * @param revision The service revision.
     */
    public void setRevision(int revision);

    /**
     * Returns the revision of the state of a service/sub service.
     * 
     * @return the revision of the state of a service/sub service.
     */
    public int getRevision();

}
