/*
 * A roster entry in device attribute form: getGroup returns the JID, getName returns the display
 * name, and the remaining attribute answers are fixed (visible, writable, enabled, no title, no
 * value index, data type 0).
 */
package net.rim.protocol.im.service.xmpp.jabber;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.ValueIndex;

/**
 * One roster contact: its display name, and its bare JID as the group (the id the device sends
 * messages to).
 */
public class JabberContact extends Attribute2 {

    private final String jid;
    private final String name;

    public JabberContact(String jid, String name) {
        this.jid = jid;
        // An absent or empty name falls back to the JID, so a contact with no name shows as its
        // address.
        this.name = name == null || name.length() == 0 ? jid : name;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return jid;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isReadOnly() {
        return false;
    }

    public String getTitle() {
        return null;
    }

    public int getDataType() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public ValueIndex getValueIndex() {
        return null;
    }
}
