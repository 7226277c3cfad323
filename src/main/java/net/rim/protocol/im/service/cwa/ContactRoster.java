/*
 * Holds a roster of Contact objects in one synchronized map, indexing each contact under its
 * lower-cased group value and, when present, its lower-cased JID, so lookups by either key ignore
 * case. addContact and removeContact keep both keys in step, and hasContact and getContact read
 * the map directly. getEntries and getContacts build a fresh sorted snapshot through
 * ContactComparator.
 */
package net.rim.protocol.im.service.cwa;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.EtagItem;

public class ContactRoster extends EtagItem implements Serializable
{
    /**
     * The synchronized wrapper makes single puts and gets atomic, but a contact's two entries are
     * written in separate calls, and iterating the map needs a lock on it.
     */
    private Map contactsByJid = Collections.synchronizedMap(new HashMap());

    public ContactRoster(String name)
    {
        this.group = name;
        super.name = name;
    }

    public ContactRoster(String id, String name)
    {
        super(id, name);
    }

    public boolean addContact(final Attribute2 e)
    {
        if(e == null)
        {
            return false;
        }

        // Throws ClassCastException if e is not a Contact; the JID entry is only added when the
        // JID is non-null, so a contact without one is found by its group value only.
        final Contact c = (Contact) e;
        this.contactsByJid.put(e.getGroup().toLowerCase(), c);
        if(c.getJid() != null)
        {
            this.contactsByJid.put(c.getJid().toLowerCase(), c);
        }
        return true;
    }

    public boolean removeContact(final Attribute2 e)
    {
        if(e == null)
        {
            return false;
        }

        // Removal goes by the group key, and the JID entry is dropped only for the contact
        // actually found there; false means nothing was stored under that key.
        Contact c = (Contact) this.contactsByJid.remove(e.getGroup().toLowerCase());
        if(c != null)
        {
            if(c.getJid() != null)
            {
                this.contactsByJid.remove(c.getJid().toLowerCase());
            }
        }

        return c != null;
    }

    @Override
    public Contact[] getEntries()
    {
        return (Contact[]) sortedContacts().toArray(new Contact[0]);
    }

    /**
     * @return the sorted contacts
     */
    public Collection getContacts()
    {
        return sortedContacts();
    }

    /**
     * @param jid
     * @return whether a contact is stored under the given id or JID
     */
    public boolean hasContact(final String jid)
    {
        return this.contactsByJid.containsKey(jid.toLowerCase());
    }

    /**
     * @param jid
     * @return the contact stored under the given id or JID
     */
    public Contact getContact(final String jid)
    {
        return (Contact) this.contactsByJid.get(jid.toLowerCase());
    }

    @Override
    public void setName(final String name)
    {
        super.name = name;
    }
    
    /**
     * @return the mapping of lower-cased contact ids and JIDs to contacts.
     */
    public Map getContactMap()
    {
        return this.contactsByJid;
    }

    /**
     * Returns the contacts sorted in a Set.
     */
    private Set sortedContacts()
    {
        Set set = new TreeSet(new ContactComparator(this));
        // Locking the map keeps values() from changing while addAll iterates it; TreeSet keeps one
        // of any entries its comparator ranks equal.
        synchronized (this.contactsByJid)
        {
            set.addAll(this.contactsByJid.values());
        }
        return set;
    }
}
