package net.rim.protocol.im.service.cwa;

import net.rim.protocol.im.exception.CwaException;

/**
 * A CWA session as its event channel sees it: each response to the pending event request is
 * handed over, and a broken channel ends the session with a result code.
 */
public interface EventListener {
    String getDeviceIdentificationString();

    void processOpenGetResponse(Object response) throws CwaException;

    void kickout(int reason);
}
