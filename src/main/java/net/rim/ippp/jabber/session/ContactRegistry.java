/*
 * Keeps a session's contacts in a synchronized map keyed by each Contact's value string. It serves
 * them through the ValueGroup accepts, rejects and getItems contract and through direct lookups.
 * The lookups use the same string that accepts stored the contact under. The registry's own key
 * and value are the one constructor argument.
 */
package net.rim.ippp.jabber.session;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;

public class ContactRegistry extends ValueGroup {

    private Map contacts;


    
    /**
     * Constructor.
     *
     * @param   key   Key and value of this registry
     */
    public ContactRegistry(final String key) {
        // The synchronized wrapper keeps single put, remove and get calls from different threads
        // from corrupting the map.
        contacts = Collections.synchronizedMap(new HashMap());
        super.value = key;
        super.key = key;            
    }
    
    
    
    //-------- Fulfill abstract contract ----------------------------------------------------------
    
    /**
     * Adds a Contact object to the registry.
     */
    @Override
    public boolean accepts(BaseSetting setting) {
        // Always returns true, and a second contact with the same value replaces the first. The
        // cast runs before put, so a setting that is not a Contact throws ClassCastException and
        // nothing is stored.
        contacts.put(setting.getValue(), (Contact)setting);
        return true;
    }


    /**
     * Removes a Contact object from the registry.
     */
    @Override
    public boolean rejects(BaseSetting setting) {
        Contact result = null;
        if (setting == null) {
            return false;
        }
        else {
            result = (Contact)contacts.remove(setting.getValue());
        }
        // True only when an entry was stored under that value and has now been removed.
        return (result != null) ? true : false;
    }


    /**
     * Retrieves Contact objects as an Array.
     */
    @Override
    public Contact[] getItems() {
        // Returns a fresh array snapshot, which is empty when no contacts are registered.
        return (Contact[]) contacts.values().toArray(new Contact[0]);    
    }
        

    
    //-------- Public contact registry interface ---------------------------------------------------

    /**
     * Retrieves all Contact objects as a Collection.
     */
    public Collection getAllContacts() {
        // Returns a live view of the map's values, not a copy, so later adds and removes show
        // through it.
        return contacts.values();    
    }

    
    /**
     * Returns true if the contact is in the registry, false otherwise.
     */
    public boolean hasContact(final String jid) {
        return contacts.containsKey(jid);
    }

    
    /**
     * Returns the contact specified by the JID.
     */
    public Contact getContact(final String jid) {
        return (Contact)contacts.get(jid);
    }
    
}
