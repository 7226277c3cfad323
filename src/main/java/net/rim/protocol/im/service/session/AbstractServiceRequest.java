package net.rim.protocol.im.service.session;

import java.util.List;

import net.rim.device.im.packet.Attribute2;
import net.rim.protocol.im.service.PresenceInfo;

/**
 * Base class for all requests to be used in the protocol-im framework.
 */
public abstract class AbstractServiceRequest extends Attribute2
{
    /**
     * Whether the request is ready.
     * @return True if ready, else False.
     */
    public abstract boolean isReady();

    /**
     * Get the service associated with the request.
     * @return The associated Service.
     */
    public abstract PresenceInfo getService();

    /**
     * Get the list of outstanding requests.
     * @return The List of requests.
     */
    public abstract List getPending();
}
