/*
 * Sets up the Jabber service for Google Talk as its own singleton under the type "google". It
 * completes account names given without a domain and always connects to the configured Google host
 * or its default, ignoring both the device host and the JID domain.
 */
package net.rim.protocol.im.service.xmpp.jabber.google;

import net.rim.protocol.im.service.xmpp.jabber.JabberService;

/**
 * Google Talk: XMPP to improxy.host.google (talk.google.com by default), with "@gmail.com" added
 * to an account given without a domain.
 */
public class GoogleService extends JabberService {

    private static GoogleService instance;

    private GoogleService() {
        super("google");
    }

    public static synchronized GoogleService getInstance() {
        if (instance == null) {
            instance = new GoogleService();
        }
        return instance;
    }

    @Override
    protected String accountFor(String account) {
        // A null account is returned as null, a name with no '@' gets the suffix added, and any
        // name containing '@' is kept unchanged.
        return account != null && account.indexOf('@') == -1 ? account + "@gmail.com" : account;
    }

    @Override
    protected String serverHost(String deviceHost, String domain) {
        return getProperty("improxy.host.google", "talk.google.com");
    }
}
