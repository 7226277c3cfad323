package net.rim.ippp.session.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.rim.ippp.messaging.protocol.ContactRecord;
import net.rim.ippp.messaging.protocol.GroupRecord;
import net.rim.protocol.im.service.xmpp.ContactImpl;

public class ContactGroup extends GroupRecord
{
	// Keyed by lower-case address and by lower-case nickname
	private Map<String, ContactImpl> contactsByKey;

	public ContactGroup(String name)
	{
		contactsByKey = Collections.synchronizedMap(new HashMap<String, ContactImpl>());
		label = name;
		this.name = name;
	}

	public ContactGroup(String label, String name)
	{
		super( label, name );
		contactsByKey = Collections.synchronizedMap(new HashMap<String, ContactImpl>());
	}

	/**
	 * The contact must be a RosterItem, or the cast throws. A nickname equal to another contact's
	 * address replaces that entry.
	 */
	@Override
	public boolean addContact(ContactRecord contact)
	{
		if (contact == null)
			return false;
		RosterItem item = (RosterItem)contact;
		((Map) contactsByKey).put(contact.getAddress().toLowerCase(), item);
		if (item.getNickname() != null)
		{
			((Map) contactsByKey).put(item.getNickname().toLowerCase(), item);
		}
		return true;
	}

	@Override
	public boolean removeContact(ContactRecord contact)
	{
		if (contact == null)
			return false;
		// The nickname key is taken from the stored item, not from the argument.
		RosterItem item = (RosterItem)contactsByKey.remove(contact.getAddress().toLowerCase());
		if ((item != null) && (item.getNickname() != null))
		{
			contactsByKey.remove(item.getNickname().toLowerCase());
		}
		return (item != null);
	}

	@Override
	public RosterItem[] getContactRecords()
	{
		// There is one entry per key, so a contact with a nickname appears twice.
		return contactsByKey.values().toArray(new RosterItem[0]);
	}

	public Collection<ContactImpl> getContactImpls()
	{
		// This is a live view of a synchronized map. Iterating it needs a lock on the map.
		return contactsByKey.values();
	}

	public boolean containsContact(String key)
	{
		// The key is lower-cased, so a null key throws.
		return contactsByKey.containsKey(key.toLowerCase());
	}

	public RosterItem getContact(String key)
	{
		return (RosterItem)contactsByKey.get(key.toLowerCase());
	}

	@Override
	public void setName(String value)
	{
		name = value;
	}


	public Map<String, ContactImpl> getContactMap()
	{
		return contactsByKey;
	}
}
