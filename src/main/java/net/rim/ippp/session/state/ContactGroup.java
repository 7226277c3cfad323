/*
 * Keeps one roster group's contacts in a synchronized map where each RosterItem is stored under
 * its lower-cased address and, when it has one, its lower-cased nickname, so lookups by either key
 * ignore case. ContactSession and StanzaDispatcher create these groups and add contacts to them.
 */
package net.rim.ippp.session.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.EtagItem;

public class ContactGroup extends EtagItem
{
	// Keyed by lower-case address and by lower-case nickname
	private Map<String, RosterItem> contactsByKey;

	public ContactGroup(String name)
	{
		contactsByKey = Collections.synchronizedMap(new HashMap<String, RosterItem>());
		group = name;
		this.name = name;
	}

	public ContactGroup(String label, String name)
	{
		super( label, name );
		contactsByKey = Collections.synchronizedMap(new HashMap<String, RosterItem>());
	}

	/**
	 * The argument must be a RosterItem or the cast throws. A later contact with the same
	 * lower-cased key replaces the earlier one, and a contact with a nickname occupies two keys.
	 */
	public boolean addContact(Attribute2 contact)
	{
		if (contact == null)
			return false;
		RosterItem item = (RosterItem)contact;
		((Map) contactsByKey).put(item.getAddress().toLowerCase(), item);
		if (item.getNickname() != null)
		{
			((Map) contactsByKey).put(item.getNickname().toLowerCase(), item);
		}
		return true;
	}

	public boolean removeContact(Attribute2 contact)
	{
		if (contact == null)
			return false;
		// Looks up the entry by the lower-cased getGroup() of the argument, then drops the removed
		// item's nickname key too; a null getGroup() throws.
		RosterItem item = contactsByKey.remove(contact.getGroup().toLowerCase());
		if ((item != null) && (item.getNickname() != null))
		{
			contactsByKey.remove(item.getNickname().toLowerCase());
		}
		return (item != null);
	}

	public RosterItem[] getContactRecords()
	{
		// A contact stored under both address and nickname appears twice in this array.
		return contactsByKey.values().toArray(new RosterItem[0]);
	}

	@Override
	public Attribute2[] getEntries()
	{
		return getContactRecords();
	}

	public Collection<RosterItem> getContactImpls()
	{
		return contactsByKey.values();
	}

	public boolean containsContact(String key)
	{
		return contactsByKey.containsKey(key.toLowerCase());
	}

	public RosterItem getContact(String key)
	{
		return contactsByKey.get(key.toLowerCase());
	}

	@Override
	public void setName(String value)
	{
		name = value;
	}


	public Map<String, RosterItem> getContactMap()
	{
		return contactsByKey;
	}
}
