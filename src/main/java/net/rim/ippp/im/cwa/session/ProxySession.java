/*
 * ImRequestSender subtype that adds nothing: its one constructor passes the service key, session
 * callback and dispatch thread to the superclass.
 */
package net.rim.ippp.im.cwa.session;

import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.im.session.ImRequestSender;
import net.rim.ippp.im.session.SessionCallback;

public class ProxySession extends ImRequestSender {

    public ProxySession(String serviceKey, SessionCallback sessionCallback, PacketDispatchThread dispatchThread) {
        super(serviceKey, sessionCallback, dispatchThread);
    }

}
