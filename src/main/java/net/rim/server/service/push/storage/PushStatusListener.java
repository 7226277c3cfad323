package net.rim.server.service.push.storage;

import net.rim.server.service.push.model.PushMessage2;

/**
 * Told by the push storage when pins of a stored push reach a status it registered for.
 */
public interface PushStatusListener {

    /**
     * @param push a copy of the stored push holding only the pins whose status changed, with
     *            that status
     */
    void onPushStatusChanged(PushMessage2 push);

    /**
     * @return false while the listener takes no status changes
     */
    boolean isDeliveryEnabled();
}
