/*
 * Adds to the sync message a setter for the destination service descriptor.
 */
package net.rim.protocol.im.service.soap;

import net.rim.protocol.im.service.session.ServiceDescriptor;

/**
 * The addressing of a request: a sync message whose destination can be set.
 */
public interface SyncRequest extends WmlCodeBook {
    void setTarget(ServiceDescriptor target);
}
