package net.rim.ippp.core.services.improxy.server.protocol.session.jabber.google;

import net.rim.ippp.jabber.session.ProtocolConstants2;

/**
 * Constants
 */
public interface GoogleConstants extends ProtocolConstants2
{
    /* Default Gmail server host for GOOGLE. */
    public static final String googleHost = "talk.google.com";
    /* Default group name that server uses for GOOGLE. */
    public static final String defaultGroup = "Friends";
    /* Domain suffix of Gmail accounts. */
    public static final String gmailSuffix = "@gmail.com";
}
