package net.rim.protocol.im.service.sync;

import net.rim.protocol.im.service.session.ServiceDescriptor;

/**
 * Names the service or sub-service that a sync message concerns, and the revision of that state.
 */
public interface SyncInfo extends SessionListener {

    /**
     * Returns the identifier for the service/sub service used in a sync session.
     * 
     * @return the identifier for the service/sub service used in a sync session.
     */
    public ServiceDescriptor getIdentity();

    /**
     * Returns the revision of the state of a service/sub service.
     * 
     * @return the revision of the state of a service/sub service.
     */
    public int getRevision();

    /**
     * Returns the action URI the message was sent with.
     *
     * @return the action of the message.
     */
    public String getAction();
}
