/*
 * Gives every protocol layer a layer id that is simply its service id, so a layer is named like
 * any other Service.
 */
package net.rim.protocol;

import net.rim.service.Service;

/**
 * Base of the protocol layers that a service graph loads (IPPP, GME, MDP, GPAK, UDP, ...). The
 * layer id is the name the graph gives the layer, and its settings are read as
 * "&lt;layer id&gt;.&lt;name&gt;" from {@link #getProperties()}.
 */
public abstract class ProtocolLayer extends Service {

    /**
     * @return the name of this layer in the service graph
     */
    public String getLayerId() {
        // Layer id and service id are the same string.
        return getServiceId();
    }
}
