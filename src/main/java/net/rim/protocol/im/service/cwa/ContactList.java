package net.rim.protocol.im.service.cwa;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.BaseItem;
import net.rim.protocol.im.service.ImRequestSender;

/**
 * Manages the contacts and groups of a CwaImSession.
 */

public class ContactList extends Contact
{
    /** by contact id */
    private Map contactsByName;
    /** by contact address */
    private Map contactsByAddress;
    /**
     * String attributes set through putAttribute; like the other maps it stays null until init()
     * runs.
     */
    private Map attributes;
    /**
     * Values are ContactRoster objects keyed by group key; the methods below cast every value to
     * ContactRoster or BaseItem, so any map given to setGroups must hold only rosters.
     */
    private Map groups;
    private CwaImSession session;
    private ImRequestSender listener;
    private String displayName = "";

    /**
     * buffers keyed by an Integer identifier
     */
    private ConcurrentSkipListMap sequences;

    /**
     * transient: neither payload nor token is written by Java serialization.
     */
    private transient byte[] payload = null;
    private transient String token = null;

    /**
     * The contact, attribute, group and sequence maps are only created by init(); every accessor
     * below assumes it has run.
     */
    public ContactList(String name)
    {
        super(name);
    }

    public ContactList(String id, String name)
    {
        super(id, name);
    }
    
    /**
     * @return session
     */
    public CwaImSession getSession()
    {
        return session;
    }

    /**
     * @param session new value for session
     */
    public void setSession(CwaImSession session)
    {
        this.session = session;
    }

    /**
     * Creates the contact, attribute, group and sequence maps.
     */
    protected synchronized void init()
    {
        super.init();

        // The synchronized wrapper makes single get, put and remove calls atomic. Iterating, as
        // the find methods do, is not covered by the wrapper.
        contactsByName = Collections.synchronizedMap(new HashMap(2));
        contactsByAddress = Collections.synchronizedMap(new HashMap(2));
        attributes = Collections.synchronizedMap(new HashMap(2));
        groups = Collections.synchronizedMap(new HashMap(8));
        // A sorted map, so findSequenceFor can walk identifiers from highest to lowest.
        sequences = new ConcurrentSkipListMap();
    }

    /**
     * @return loggedIn
     */
    public synchronized boolean isLoggedIn()
    {
        // session starts null, so setSession must be called before this.
        return session.isLoggedIn();
    }

    public synchronized String getDeviceId()
    {
        return session.getDeviceIdentificationString();
    }

    /**
     * Unknown ids report false rather than throwing.
     */
    public boolean isGroup(String id)
    {
        if (containsContact(id))
        {
            return ((Contact) contactsByName.get(id)).isGroup();
        }

        return false;
    }

    /** indicate that the service associated with an id is a group */
    public void markGroup(String id)
    {
        if (containsContact(id))
        {
            ((Contact) contactsByName.get(id)).markGroup();
        }
    }

    /**
     * Tests whether the service associated with an id is closed.
     * 
     * @param id
     * @return true is the service is closed, false symbolizes either the
     *         service is marked open or the service is unknown to this
     *         contact list
     */
    public boolean isClosed(String id)
    {
        if (containsContact(id))
        {
            return ((Contact) contactsByName.get(id)).isClosed();
        }

        return false;
    }

    /** indicate that the service associated with an id is closed */
    public void markClosed(String id)
    {
        if (containsContact(id))
        {
            ((Contact) contactsByName.get(id)).markClosed();
        }
    }

    /**
     * Returns the id of a contact whose only participant is the address. If several match, the
     * map's iteration order decides which one is returned.
     */
    public String findIdForSoleParticipant(String address)
    {
        Iterator it = contactsByName.entrySet().iterator();
        while (it.hasNext())
        {
            Contact c = (Contact) ((Map.Entry) it.next()).getValue();
            List participants = c.getParticipants();
            // Participants are stored lowercased by Contact.addParticipant, so the query is
            // lowercased to match.
            if (participants.size() == 1 && participants.contains(address.toLowerCase()))
            {
                return c.getId();
            }
        }
        return null;
    }

    /**
     * @param address an address whose membership in the indexed contact we're
     *            checking
     * @return the indexed contact's id, or null if the id does not match any
     *         known contact
     */
    public String findIdForParticipant(String address)
    {
        // Unlike findIdForSoleParticipant, this also matches contacts with several participants,
        // such as groups.
        Iterator it = contactsByName.entrySet().iterator();
        while (it.hasNext())
        {
            Contact c = (Contact) ((Map.Entry) it.next()).getValue();
            if (c.getParticipants().contains(address.toLowerCase()))
            {
                return c.getId();
            }
        }
        return null;
    }

    /**
     * @param address an address whose membership in the indexed contact we're
     *            checking
     * @return the indexed contact's name, or null if the address does not match
     *         any known contact
     */
    public String findNameForSoleParticipant(String address)
    {
        // Walks the address index, so contacts stored only by id (createContact, addContact,
        // ensureParticipant) are never found here.
        Iterator it = contactsByAddress.entrySet().iterator();
        while (it.hasNext())
        {
            Contact c = (Contact) ((Map.Entry) it.next()).getValue();
            List participants = c.getParticipants();
            if (participants.size() == 1 && participants.contains(address.toLowerCase()))
            {
                return c.getName();
            }
        }
        return null;
    }

    /**
     * Compares each contact's stored name field, not the map key; use getContact for a lookup by
     * id.
     */
    public Contact getContactByName(String name)
    {
        Iterator it = contactsByName.values().iterator();
        Contact c = null;
        while (it.hasNext())
        {
            c = (Contact) it.next();
            if (c.getName().equals(name))
            {
                return c;
            }
        }

        return null;
    }

    public String getNameById(String id)
    {
        Contact c = (Contact) contactsByName.get(id);
        if (c != null)
        {
            return c.getName();
        }
        else
        {
            return null;
        }
    }

    public String getIdByAddress(String address)
    {
        // Exact, case-sensitive key match, unlike the lowercased participant lookups.
        Contact c = (Contact) contactsByAddress.get(address);
        if (c != null)
        {
            return c.getId();
        }
        else
        {
            return null;
        }
    }

    public boolean hasParticipant(String name, String address)
    {
        if (containsContact(name))
        {
            return ((Contact) contactsByName.get(name)).hasParticipant(address.toLowerCase());
        }

        return false;
    }

    /**
     * Creates the contact under groupName if it is missing. That new contact is not pending and is
     * not put in the address index. A null argument makes this a no-op.
     */
    public void ensureParticipant(String groupName, String address)
    {
        if (groupName != null && address != null)
        {
            Contact c;
            if (containsContact(groupName))
            {
                c = (Contact) contactsByName.get(groupName);
            }
            else
            {
                c = new Contact(groupName);
                contactsByName.put(groupName, c);
            }

            // The participant list accepts duplicates, so membership is checked first. A second
            // distinct participant turns the contact into a group.
            if (!c.hasParticipant(address.toLowerCase()))
            {
                c.addParticipant(address.toLowerCase());
            }
        }
    }

    /**
     * @param name a contact id
     * @param address the contact's address; a new contact is marked pending
     * @param participant an address to add as participant; if null, only the
     *            contact and its address are stored
     */
    public void addParticipant(String name, String address, String participant)
    {
        // A null name or address makes this a no-op.
        if (name != null && address != null)
        {
            Contact c;
            if (containsContact(name))
            {
                c = (Contact) contactsByName.get(name);
                // Seeing the id again clears its pending mark. The contact is indexed under the
                // new address, and any earlier address key that points to it stays in the index.
                c.setPending(false);
                // The name field holds the address; removeContact relies on this to find the
                // address index entry to drop.
                c.setName(address);
                contactsByAddress.put(address, c);
            }
            else
            {
                c = new Contact(name);
                // A new contact stays pending until addParticipant sees its id again or
                // clearContactPending is called.
                c.setPending(true);
                c.setName(address);
                contactsByName.put(name, c);
                contactsByAddress.put(address, c);
            }

            if (participant != null)
            {
                if (!c.hasParticipant(participant.toLowerCase()))
                {
                    c.addParticipant(participant.toLowerCase());
                }
            }
        }
    }

    /**
     * Safe method.
     * stores an entire Contact
     * 
     * @param contact may be null, in which case nothing happens.
     */
    public void addContact(Contact contact)
    {
        if (contact != null)
        {
            // Replaces any contact with the same id. The address index is not touched.
            contactsByName.put(contact.getId(), contact);
        }
    }

    public void createContact(String name)
    {
        if (name != null)
        {
            // Replaces an existing contact with a fresh one, dropping its participants, flags and
            // messages.
            contactsByName.put(name, new Contact(name));
        }
    }

    public Set getContactIds()
    {
        // A copy, so callers can iterate it while contacts are added or removed.
        return new HashSet(this.contactsByName.keySet());
    }

    public Contact getContact(String id)
    {
        return (Contact) contactsByName.get(id);
    }

    public void removeParticipant(String name, String address)
    {
        if (containsContact(name))
        {
            ((Contact) contactsByName.get(name)).removeParticipant(address.toLowerCase());
        }
    }

    public void clearContacts()
    {
        // Only the id map is cleared; clearAddressIndex empties the address index separately.
        contactsByName.clear();
    }

    /**
     * removes a contact, fixes contactsByAddress accordingly
     * 
     * @param id
     */
    public void removeContact(String id)
    {
        if (id != null)
        {
            // Fetched before removal so its name, which is the address key, is still known.
            Contact c = (Contact) contactsByName.get(id);

            contactsByName.remove(id);
            if (c != null)
            {
                // The name is the address key written by addParticipant.
                contactsByAddress.remove(c.getName());
            }
        }
    }

    /**
     * clears contacts by address
     */
    public void clearAddressIndex()
    {
        contactsByAddress.clear();
    }

    /**
     * Removes an address from the address index and clears the name of the
     * contact stored under it.
     * 
     * @param addr address
     */
    public void removeAddress(String addr)
    {
        if (addr != null)
        {
            Contact c = (Contact) contactsByAddress.get(addr);
            if (c != null)
            {
                // The contact stays under its id; only its name is cleared.
                c.setName(null);
            }
            contactsByAddress.remove(addr);
        }
    }


    public ImRequestSender getListener()
    {
        return listener;
    }

    public void setListener(ImRequestSender listener)
    {
        this.listener = listener;
    }

    /**
     * Safe method.
     * Converts ids to names. This conversion is best-effort. If a conversion
     * fails, the id is left.
     * 
     * @param ids
     * @return 
     *  - an entirely new array of converted names. No id
     *         arrays are directly returned.
     */
    public String[] resolveNames(final String[] ids)
    {
        // The output has the same length as ids. A null array or a null element throws.
        final String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            // Rosters are searched with the lowercased id. When nothing is found, the original id
            // is kept with its case unchanged. Example: "Bob@X" with no roster entry yields
            // "Bob@X".
            Contact entry = findGroupEntry(ids[i].toLowerCase());
            if (entry == null || entry.getName() == null)
            {
                names[i] = ids[i];
            }
            else
            {
                names[i] = entry.getName();
            }
        }
        return names;
    }

    /**
     * Returns the live map, not a copy; changes made by callers affect this list.
     */
    public synchronized Map getGroups()
    {
        return groups;
    }

    public synchronized void setGroups(Map groups)
    {
        this.groups = groups;
    }

    /**
     * The live map; callers may change it directly.
     */
    public synchronized Map getSequences()
    {
        return this.sequences;
    }

    /**
     * Accesses the buffer stored under an identifier.
     * 
     * @param identifier must not be null
     * @return the buffer, or null if none is stored
     */
    public synchronized List getBuffer(Integer identifier)
    {
        return (List) this.sequences.get(identifier);
    }

    /**
     * Replaces the buffer stored under an identifier.
     * 
     * @param identifier if null no changes are made
     */
    public synchronized void putBuffer(Integer identifier, List buffer)
    {
        if (identifier != null)
        {
            // ConcurrentSkipListMap rejects null values, so a null buffer removes the old entry
            // and then throws at the put.
            this.sequences.remove(identifier);
            this.sequences.put(identifier, buffer);
        }
    }

    /**
     * @param id
     * @return the highest identifier whose buffer contains the id, or null
     */
    public synchronized Integer findSequenceFor(String id)
    {
        Integer manySeq = null;
        // descendingKeySet yields the highest key first, so the first match is the highest
        // identifier. Example: {3:[a], 7:[a,b]} with id "a" gives 7.
        Iterator iter = this.sequences.descendingKeySet().iterator();
        Integer seq;
        List list;
        // searches from the highest identifier down and stops at the first match
        for (; iter.hasNext();)
        {
            seq = (Integer) iter.next();
            list = (List) this.sequences.get(seq);
            // Matched with equals, case-sensitive, unlike the participant lookups.
            if (list.contains(id))
            {
                manySeq = seq;
                break;
            }
        }
        return manySeq;
    }

    /**
     * synchronized: searches for an entry with the given name contained in any
     * contact listing of any group.
     * 
     * @param searchKey may be null, in which case null is returned.
     * @return matching entry
     */
    public synchronized Contact findGroupEntry(final String searchKey)
    {
        // Returns the entry from the first roster, in the groups map's iteration order, that holds
        // the lowercased key.
        Contact entry = null;
        Map.Entry mapEntry;
        if (searchKey != null)
        {
            for (Iterator iter = getGroups().entrySet().iterator(); iter.hasNext();)
            {
                mapEntry = (Map.Entry) iter.next();
                final ContactRoster roster = (ContactRoster) mapEntry.getValue();
                if (roster.hasContact(searchKey.toLowerCase()))
                {
                    entry = roster.getContact(searchKey.toLowerCase());
                    break;
                }
            }
        }
        return entry;
    }

    /**
     * @return Set a copy of the set of all contacts.
     */
    public synchronized Set getAllMembers()
    {
        // A new set; an entry present in several rosters appears once.
        final Set members = new HashSet();
        for (Iterator iter = getGroups().entrySet().iterator(); iter.hasNext();)
        {
            members.addAll(((ContactRoster) ((Map.Entry) iter.next()).getValue()).getContacts());
        }
        return members;
    }

    /**
     * @return the total number of payloads over all groups
     */
    public synchronized int countPayloads()
    {
        int countPayloads = 0;
        Iterator iter;
        Map.Entry mapEntry;
        for (iter = getGroups().entrySet().iterator(); iter.hasNext();)
        {
            mapEntry = (Map.Entry) iter.next();
            // A null payload array counts as zero.
            if (((BaseItem) mapEntry.getValue()).getEntries() != null)
            {
                countPayloads += ((BaseItem) mapEntry.getValue()).getEntries().length;
            }
        }
        return countPayloads;
    }

    /**
     * @return true if any group has at least one payload
     */
    public synchronized boolean hasPayloads()
    {
        Iterator iter;
        Map.Entry mapEntry;
        boolean hasPayloads = false;
        for (iter = getGroups().entrySet().iterator(); iter.hasNext();)
        {
            mapEntry = (Map.Entry) iter.next();
            if (((BaseItem) mapEntry.getValue()).getEntries() != null && ((BaseItem) mapEntry.getValue()).getEntries().length > 0)
            {
                hasPayloads = true;
                break;
            }
        }
        return hasPayloads;
    }

    /**
     * @param contact may be null, in which case only the group is ensured
     * @param key name of group to which to add and create if doesn't exist, may be null - nothing happens
     */
    public synchronized void addToGroup(final Attribute2 contact, String key)
    {
        if (key != null)
        {
            BaseItem g = null;
            // An unknown key creates an empty roster named by the key, even when contact is null.
            if (getGroups().containsKey(key))
            {
                g = (BaseItem) getGroups().get(key);
            }
            else
            {
                g = new ContactRoster(key);
                getGroups().put(key, g);
            }
            if (contact != null)
            {
                ((ContactRoster) g).addContact(contact);
            }
        }
    }
    
    /**
     * @param contact may be null, in which case only the group is ensured
     * @param name name of a group created by this call
     * @param key key of the group, may be null - nothing happens
     */
    public synchronized void addToNamedGroup(final Attribute2 contact, String name, String key)
    {
        if (key != null)
        {
            BaseItem g = null;
            if (getGroups().containsKey(key))
            {
                g = (BaseItem) getGroups().get(key);
            }
            else
            {
                // name is used only when the group is created; an existing group keeps its name.
                g = new ContactRoster(name, key);
                getGroups().put(key, g);
            }
            if (contact != null)
            {
                ((ContactRoster) g).addContact(contact);
            }
        }
    }

    public synchronized void removeFromGroup(final Attribute2 entry, final String key)
    {
        // An unknown or null key is ignored.
        if (key != null && getGroups().containsKey(key))
        {
            ((ContactRoster) ((BaseItem) getGroups().get(key))).removeContact(entry);
        }
    }

    public synchronized void removeFromAllGroups(Attribute2 entry)
    {
        Iterator iter;
        Map.Entry mapEntry;
        for (iter = getGroups().entrySet().iterator(); iter.hasNext();)
        {
            mapEntry = (Map.Entry) iter.next();
            final ContactRoster c = (ContactRoster) mapEntry.getValue();
            // Membership is tested with the entry's getGroup() value before the entry itself is
            // removed.
            if (c.hasContact(entry.getGroup()))
            {
                c.removeContact(entry);
            }
        }
    }

    public synchronized boolean containsGroup(String key)
    {
        if (key != null)
        {
            return getGroups().containsKey(key);
        }
        else
        {
            return false;
        }
    }

    /**
     * NOTE: case insensitive!
     */
    public synchronized boolean hasGroupNamedIgnoreCase(String name)
    {
        if (name != null)
        {
            for (Iterator iter = getGroups().entrySet().iterator(); iter.hasNext();)
            {
                if (((ContactRoster) ((Map.Entry) iter.next()).getValue()).getName().equalsIgnoreCase(name))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Case-sensitive. A null name finds no group unless a roster's own name comparison matches it.
     */
    public synchronized boolean hasGroupNamedExactly(String name)
    {
        boolean hasGroup = false;
        Iterator iter;
        Map.Entry mapEntry;
        for (iter = getGroups().entrySet().iterator(); iter.hasNext();)
        {
            mapEntry = (Map.Entry) iter.next();
            final ContactRoster c = (ContactRoster) mapEntry.getValue();
            if (c.getName().equals(name))
            {
                hasGroup = true;
                break;
            }
        }
        return hasGroup;
    }

    /**
     * Remove the group keyed by the first parameter and put a new, empty group
     * under that key, named by the second parameter.
     * 
     * @param key
     * @param name
     */
    public synchronized void replaceGroup(String key, String name)
    {
        // Any existing roster under the key is discarded together with its contacts.
        if (key != null && name != null)
        {
            if (getGroups().containsKey(key))
            {
                getGroups().remove(key);
            }
    
            ContactRoster c = new ContactRoster(name, key);
            getGroups().put(key, c);
        }
    }

    /**
     * NOTE: the key must match a key already in the groups.
     * 
     * @param key
     */
    public synchronized void removeGroup(String key)
    {
        // An unknown key is a no-op.
        if (key != null)
        {
            getGroups().remove(key);
        }
    }

    /**
     * NOTE: the key must match a key already in the groups.
     * 
     * @param key
     * @param newName
     */
    public synchronized void setGroupTitle(String key, String newName)
    {
        if (key != null && newName != null && getGroups().containsKey(key))
        {
            ((ContactRoster) getGroups().get(key)).setName(newName);
        }
    }

    /**
     * Check for membership of a given address in some specific group.
     * 
     * @param address the thing we're testing membership
     * @param key given group
     * @return true if the person whose contact has id "address" is in the group "key", 
     * false otherwise.
     */
    public synchronized boolean isMemberOfGroup(String address, String key)
    {
        boolean isMember = false;
        if (key != null && getGroups().containsKey(key))
        {
            final ContactRoster o = (ContactRoster) getGroups().get(key);
            // address is lowercased to match roster keys; a null address throws.
            isMember = o.hasContact(address.toLowerCase());
        }
        return isMember;
    }

    /**
     * Gets the (String) groups that a given (String) address is in.
     * 
     * @param address the thing we're testing for group membership, interpreted
     * as a "contact address" id
     * @return all the groups that the person whose contact has id "address" is in.
     */
    public synchronized Set getGroupMembers(String address)
    {
        Set gathered = new HashSet();
        Iterator iter;
        Map.Entry mapEntry;
        for (iter = getGroups().entrySet().iterator(); iter.hasNext();)
        {
            mapEntry = (Map.Entry) iter.next();
            final ContactRoster o = (ContactRoster) mapEntry.getValue();
            if (o.hasContact(address.toLowerCase()))
            {
                // Collects each roster's getGroup() value, not the map key.
                gathered.add(o.getGroup());
            }
        }
        return gathered;
    }

    /**
     * Synchronized: gives the set of groups for which the given argument
     * (user address) is a member. Membership in group "0" is reported as
     * group "1".
     * 
     * @param contact a user
     * @return Set all the groups for which this user is a member. 
     */
    public synchronized Set getGroupMembersMapped(String contact)
    {
        Set gathered = new HashSet();
        Map.Entry mapEntry;
        Iterator iter;
        for (iter = getGroups().entrySet().iterator(); iter.hasNext();)
        {
            mapEntry = (Map.Entry) iter.next();
            final ContactRoster o = (ContactRoster) mapEntry.getValue();
            if (o.hasContact(contact.toLowerCase()))
            {
                // Example: membership in rosters "0" and "1" yields the single entry {"1"}.
                if (o.getGroup().equals(CwaConstants.STRING_ZERO))
                {
                    gathered.add(CwaConstants.STRING_ONE);
                }
                else
                {
                    gathered.add(o.getGroup());
                }
            }
        }
        return gathered;
    }

    /**
     * get the outbound display name.
     * 
     * @return the display name, "" if never set.
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * store the outbound display name.
     */
    public void setDisplayName(String displayName)
    {
        // null is accepted and replaces the "" default.
        this.displayName = displayName;
    }

    /**
     * test whether the indexed name is in the identifiable set of contacts.
     */
    public boolean containsContact(String name)
    {
        return contactsByName.containsKey(name);
    }

    /**
     * test whether an address is in the identifiable set of contacts.
     */
    public boolean containsAddress(String address)
    {
        return contactsByAddress.containsKey(address);
    }

    /**
     * Tests whether a contact should be formatted as pending.
     * 
     * @param name
     */
    public boolean isContactPending(String name)
    {
        if (containsContact(name))
        {
            Contact c = (Contact) contactsByName.get(name);
            // The containsKey and get calls are separate steps, so the contact may have been
            // removed in between; hence the null check.
            if (c != null)
            {
                return c.isPending();
            }
        }
        return false;
    }

    /**
     * Clears the pending mark on a contact.
     * 
     * @param name
     */
    public void clearContactPending(String name)
    {
        if (containsContact(name))
        {
            Contact c = (Contact) contactsByName.get(name);
            if (c != null)
            {
                c.setPending(false);
            }
        }
    }

    /**
     * Tests whether a contact should be formatted as pending.
     * 
     * @param address
     */
    public boolean isAddressPending(String address)
    {
        if (containsAddress(address))
        {
            Contact c = (Contact) contactsByAddress.get(address);
            if (c != null)
            {
                return c.isPending();
            }
        }
        return false;
    }

    /**
     * Clears the pending mark on a contact.
     * 
     * @param address
     */
    public void clearAddressPending(String address)
    {
        if (containsAddress(address))
        {
            Contact c = (Contact) contactsByAddress.get(address);
            if (c != null)
            {
                c.setPending(false);
            }
        }
    }

    /**
     * Tests whether a contact may be formatted as connected.
     * 
     * @param address
     */
    public boolean isAddressConnected(String address)
    {
        if (containsAddress(address))
        {
            Contact c = (Contact) contactsByAddress.get(address);
            if (c != null)
            {
                return c.isConnected();
            }
        }
        return false;
    }

    /**
     * Marks a contact as connected.
     * 
     * @param address
     */
    public void setAddressConnected(String address)
    {
        if (containsAddress(address))
        {
            Contact c = (Contact) contactsByAddress.get(address);
            if (c != null)
            {
                c.setConnected(true);
            }
        }
    }

    /**
     * Changes the address of a contact. NOTE: Changing the address does not
     * change the indexing in, mainly, contactsByAddress structure.
     * 
     * @param name
     * @param address
     */
    public void setContactAddress(String name, String address)
    {
        if (containsContact(name))
        {
            // The address field is separate from the name used as the address index key;
            // findIdByTag reads this field.
            Contact c = (Contact) contactsByName.get(name);
            if (c != null)
            {
                c.setAddress(address);
            }
        }
    }

    /**
     * Finds the id of the contact whose address equals the given tag.
     */
    public String findIdByTag(String tag)
    {
        // Matches the address field set by setContactAddress, not the address index. A null tag
        // throws.
        Iterator it = contactsByName.entrySet().iterator();
        while (it.hasNext())
        {
            Contact c = (Contact) ((Map.Entry) it.next()).getValue();

            if ((c != null) && tag.equals(c.getAddress()))
            {
                return c.getId();
            }
        }
        return null;
    }

    /** @return a list of participant addresses of the named group */
    public List getParticipants2(String name)
    {
        // A read-only view of the participants; null for an unknown id.
        if (containsContact(name))
        {
            return ((Contact) contactsByName.get(name)).getParticipants();
        }

        return null;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public void setPayload(byte[] payload)
    {
        this.payload = payload;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void putAttribute(String key, String value)
    {
        attributes.put(key, value);
    }

    public void removeAttribute(String key)
    {
        attributes.remove(key);
    }

    public String getAttribute(String key)
    {
        return (String) attributes.get(key);
    }

    public void addMessage(String contact, String message)
    {
        // A message for an unknown contact is dropped.
        Contact c = (Contact) contactsByName.get(contact);
        if (c != null)
        {
            c.addMessage(message);
        }
    }

    public List getMessages(String contact)
    {
        List messages = null;

        Contact c = (Contact) contactsByName.get(contact);
        if (c != null)
        {
            // The contact's own synchronized list, not a copy; null for an unknown contact.
            messages = c.getMessages();
        }

        return messages;
    }

    public void clearMessages(String contact)
    {
        Contact c = (Contact) contactsByName.get(contact);
        if (c != null)
        {
            c.clearMessages();
        }
    }
}
