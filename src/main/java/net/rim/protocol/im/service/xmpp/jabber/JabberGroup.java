/*
 * Collects contacts under one group name for the device's contact list; the sessions build one per
 * name and send them as BaseItem arrays.
 */
package net.rim.protocol.im.service.xmpp.jabber;

import java.util.ArrayList;
import java.util.List;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.EtagItem;

/**
 * One roster group as the device's contact list shows it: the group name, and its contacts as
 * entries.
 */
public class JabberGroup extends EtagItem {

    private final List contacts = new ArrayList();

    public JabberGroup(String name) {
        // The name is passed as both EtagItem constructor arguments.
        super(name, name);
    }

    public void add(JabberContact contact) {
        contacts.add(contact);
    }

    @Override
    public Attribute2[] getEntries() {
        // Returns a new array in insertion order; later adds do not change an array already
        // returned.
        return (Attribute2[]) contacts.toArray(new Attribute2[contacts.size()]);
    }
}
