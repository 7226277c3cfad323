/*
 * Shared constants for the Jabber session code: a path separator, a category name, the unfiled
 * group name, parser states numbered 0 to 5 and a capability node URI. It also inherits the
 * PresenceStatus constants.
 */
package net.rim.ippp.jabber.session;

import net.rim.ippp.session.state.PresenceStatus;

public interface ProtocolConstants2 extends PresenceStatus {
 
    static final String PATH_SEPARATOR = "/";
    
    static final String CATEGORY_ICS = "ICS";
    
    // The name of the group containing unfiled users.
    static final String UNFILED_GROUP = "Unfiled";

    static final int STATE_INIT = 0;
    static final int STATE_TAG_OPEN = 1;
    static final int STATE_TEXT = 2;
    static final int STATE_CLOSE = 3;
    static final int STATE_ATTR = 4;
    static final int STATE_DECL = 5;
    
    public static final String CAPS_NODE = "http://www.google.com/xmpp/client/caps#voice-v1";
}
