/*
 * Parses one message received from the connector and supplies the connector-specific pieces that
 * StanzaHandler asks for. Ids and headers are split at the first ':' separator. The part before it
 * is the user or nickname; the part after it is the domain or group list. Escaped '@' and ','
 * sequences are decoded in nicknames and group lists, and presence texts are mapped back to show
 * numbers.
 */
package net.rim.ippp.proxy.impl.im.gateway.jabber.session.lcs;

import net.rim.ippp.jabber.session.Contact;
import net.rim.ippp.jabber.session.StanzaHandler;

public class LcsMessageParser extends StanzaHandler {
    
    
    /**
     * Constructor.
     * 
     * @param data  Message bytes received from the transport.
     */
    public LcsMessageParser(final byte[] data) {
        // MsmqTransport creates one parser per decrypted message and hands it to JobPool.
        super(data);
    }

    
    /**
     * Returns the part of the JID before the separator, or the whole JID.
     */
    @Override
    public String getUserPart(final String jid) {
        // For example, "alice@corp:alice@dom" gives "alice@corp"; without a ':' the whole JID is
        // returned.
        String result = jid;
        int idxUser = jid.indexOf(PresenceConstants.SEPARATOR);
        if (idxUser != -1) {
            result = jid.substring(0, idxUser);
        }
        return result;
    }


    @Override
    public String getDomainPart(final String jid) {
        String result = jid;
        int idxUser = jid.indexOf(PresenceConstants.SEPARATOR);
        if (idxUser != -1) {
            // Only the first ':' splits, so "a:b:c" gives "b:c".
            result = jid.substring(idxUser + 1);
        }
        return result;
    }


    @Override
    public void onContactUpdate(final Contact contact, final String presence) {
        // The raw text is always stored. Texts not listed below, such as "Appear Offline", leave
        // available and show unchanged.
        contact.setStatus(presence);
        if (PresenceConstants.TEXT_OFFLINE.equals(presence)) {
            contact.setAvailable(false);
            contact.setShow(PresenceConstants.PRESENCE_OFFLINE);
        }
        else if (PresenceConstants.TEXT_ONLINE.equals(presence)) {
            contact.setAvailable(true);
            contact.setShow(PresenceConstants.PRESENCE_ONLINE);
        }
        else if (PresenceConstants.TEXT_BUSY.equals(presence)) {
            contact.setAvailable(true);
            contact.setShow(PresenceConstants.PRESENCE_BUSY);
        }
        else if (PresenceConstants.TEXT_BE_RIGHT_BACK.equals(presence)) {
            contact.setAvailable(true);
            contact.setShow(PresenceConstants.PRESENCE_BE_RIGHT_BACK);
        }
        else if (PresenceConstants.TEXT_AWAY.equals(presence)) {
            contact.setAvailable(true);
            contact.setShow(PresenceConstants.PRESENCE_AWAY);
        }
        else if (PresenceConstants.TEXT_ON_THE_PHONE.equals(presence)) {
            contact.setAvailable(true);
            contact.setShow(PresenceConstants.PRESENCE_ON_THE_PHONE);
        }
        else if (PresenceConstants.TEXT_OUT_TO_LUNCH.equals(presence)) {
            contact.setAvailable(true);
            contact.setShow(PresenceConstants.PRESENCE_OUT_TO_LUNCH);
        }
    }


    @Override
    public String parseGroupName(final String header) {
        // Inverse of LcsConnection.groupNameFor: "~" becomes "All Contacts", and anything else
        // passes through untrimmed.
        String groupName = PresenceConstants.NO_CONTACT_PLACEHOLDER.equals(header) ? PresenceConstants.ALL_CONTACTS : header;
        return groupName;
    }
    
    
    @Override
    public String getNickname(final String header) {
        String nickname = header;
        int idxSeparator = header.indexOf(PresenceConstants.SEPARATOR);
        if (idxSeparator != -1) {
            // For example, "Bob_x0040_corp:Friends" is cut to "Bob_x0040_corp", which unescape
            // turns into "Bob@corp".
            nickname = header.substring(0, idxSeparator);
        }
        
        nickname = unescape(nickname);
        return nickname;
    }


    @Override
    public String[] splitGroups(final String header) {
        String groupString = header;
        int idxSeparator = header.indexOf(PresenceConstants.SEPARATOR);
        if (idxSeparator != -1) {
            // For example, "Bob:Work,Home" gives ["Work", "Home"], while an empty group part
            // yields one empty string.
            groupString = header.substring(idxSeparator + 1);
        }
        groupString = unescape(groupString);
        
        // String.split drops trailing empty strings, so "Work," yields only ["Work"].
        String[] groups = groupString.split(",");
        
        return groups;
    }


    /**
     * Decodes the escaped '@' and ',' sequences.
     */
    private String unescape(final String header) {
        // Runs after the header is cut at ':', so decoded characters never move the split point.
        // replaceAll treats its pattern as a regex, but both encoded sequences hold only letters,
        // digits and underscores, so they match literally.
        String unescaped = header;
        unescaped = unescaped.replaceAll(PresenceConstants.ENCODED_AT, "@");
        unescaped = unescaped.replaceAll(PresenceConstants.ENCODED_COMMA, ",");
        return unescaped;
    }
    
}
