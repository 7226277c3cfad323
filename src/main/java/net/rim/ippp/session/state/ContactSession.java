/*
 * Extends a roster entry into a per-account session record holding connection status, a session
 * id, the owning JabberImSession, the listener that receives reports, grouped contacts and
 * per-name conversation records. Each StreamContext is kept in conversationsByJid under its name
 * and, once addConversation gives it an id, also in conversationsByName under that id; most
 * conversation queries read only the first map. Groups map a key to a ContactGroup, and contact
 * lookups scan them in map order. The group and conversation maps are synchronized wrappers built
 * in resetState.
 */
package net.rim.ippp.session.state;

import net.rim.protocol.im.service.xmpp.jabber.JabberImSession;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.rim.device.im.packet.BaseItem;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.device.im.packet.Attribute2;

public class ContactSession extends RosterItem
{
	/**
	 * Group key to ContactGroup; values are cast to ContactGroup when read, so any other BaseItem
	 * put here through setGroups makes lookups throw ClassCastException.
	 */
	private Map<String, BaseItem> groups;

	private ImRequestSender listener;
	private String sessionId;
	private JabberImSession session;
	private Map<String, StreamContext> conversationsByJid;
	/**
	 * Secondary index keyed by the id set in addConversation; its values are the same
	 * StreamContext objects held in conversationsByJid.
	 */
	private Map<String, StreamContext> conversationsByName;
	/**
	 * Parameters saved per request id until removeIqParam takes them back; created on the first
	 * put.
	 */
	private Map<String, ArgHolder> iqParams;
	private String currentGroup = "";
	private boolean connected;

	public ContactSession(String jid)
	{
		super(jid);
	}

	public ContactSession(String jid, String displayName)
	{
		super(jid, displayName);
	}

	public JabberImSession getSession()
	{
		return session;
	}

	public void setSession(JabberImSession newSession)
	{
		session = newSession;
	}

	/**
	 * Also runs inside the RosterItem constructor, before this class's field initializers; the
	 * maps have no initializers, so they survive construction, while currentGroup is assigned
	 * afterwards by its initializer. A later call discards all conversations and groups by
	 * swapping in new maps.
	 */
	@Override
	public void resetState()
	{
		super.resetState();
		connected = false;
		sessionId = null;

		conversationsByJid = Collections.synchronizedMap( new HashMap<String, StreamContext>( 2 ) );
		conversationsByName = Collections.synchronizedMap( new HashMap<String, StreamContext>( 2 ) );

		groups = Collections.synchronizedMap( new HashMap<>(8));
	}

	public synchronized boolean isConnected()
	{
		return connected;
	}

	public synchronized String getSessionId()
	{
		return sessionId;
	}

	public synchronized void setSessionId( String id )
	{
		sessionId = id;
	}

	/**
	 * Returns isAuthenticated() of the conversation under this name, or false when the name is
	 * unknown.
	 */
	public boolean isConversationActive(String name)
	{
		if (hasConversation( name ))
		{
			StreamContext conversation = conversationsByJid.get( name );
			return conversation.isAuthenticated();
		}
		return false;
	}

	public void closeConversation(String prefix)
	{
		if (hasConversation( prefix ))
		{
			StreamContext conversation = conversationsByJid.get( prefix );
			conversation.setAuthenticated();
		}
	}

	public boolean isConversationFlagged(String name)
	{
		if (hasConversation( name ))
		{
			StreamContext conversation = conversationsByJid.get( name );
			return conversation.isBound();
		}
		return false;
	}


	public void clearConversationState(String name)
	{
		if (hasConversation( name ))
		{
			StreamContext conversation = conversationsByJid.get( name );
			conversation.setBound();
		}
	}

	/*
	 * Find the name of the conversation whose only mechanism is the given one
	 */
	public String findConversationJid(String mech)
	{
		// Scans in map order, so with several matches the one returned is unspecified; the
		// argument is lower-cased because addResource and addConversation store mechanisms
		// lower-cased. Example: a conversation holding only "abc" matches "ABC", one holding "abc"
		// and "def" does not.
		for (Map.Entry<String, StreamContext> entry : conversationsByJid.entrySet())
		{
			StreamContext conversation = entry.getValue();
			List list = conversation.getMechanisms();
			if (list.size() == 1 && list.contains( mech.toLowerCase()))
			{
				return conversation.getName();
			}
		}
		return null;
	}

	/*
	 * Find the id of the conversation (registered by id) whose only mechanism is the given one
	 */
	public String findConversationName(String xmlns)
	{
		// Same single-mechanism test as findConversationJid, but over the id index, returning the
		// id rather than the name.
		for (Map.Entry<String, StreamContext> entry : conversationsByName.entrySet())
		{
			StreamContext conversation = entry.getValue();
			List list = conversation.getMechanisms();
			if (list.size() == 1 && list.contains( xmlns.toLowerCase()))
			{
				return conversation.getId();
			}
		}
		return null;
	}

	/*
	 * Find conversation by its ID
	 */
	public StreamContext findConversationByName(String id)
	{
		// Matches on the id, skipping conversations whose id is null, so a null argument finds
		// nothing.
		for (Object value : conversationsByJid.values())
		{
			StreamContext conversation = (StreamContext)value;
    		if (conversation.getId() != null && conversation.getId().equals( id)) {
    			return conversation;
			}
		}
		return null;
	}

	public String getConversationName(String prefix)
	{
		// Maps a conversation name to its id; null when the name is unknown or has no id yet.
		StreamContext info = conversationsByJid.get(prefix);
		return info != null ? info.getId() : null;
	}

	public String getConversationJid(String xmlns)
	{
		// Reverse of getConversationName: maps an id back to the conversation name.
		StreamContext info = conversationsByName.get(xmlns);
		return info != null ? info.getName() : null;
	}

	public boolean hasResource(String jid, String resource)
	{
		if (hasConversation(jid))
		{
			StreamContext item = conversationsByJid.get(jid);
			return item.hasMechanism(resource.toLowerCase());
		}

		return false;
	}

	/*
	 * Add a resource to a conversation, creating the conversation if needed
	 */
	public void addResource(String jid, String resource)
	{
		// Null arguments are ignored; an unknown jid gets a new conversation with no id, reachable
		// only through conversationsByJid.
		if ( jid == null || resource == null )
			return;
		
		StreamContext conversation = null;
		if (hasConversation(jid))
		{
			conversation = conversationsByJid.get(jid);
		}
		else
		{
			conversation = new StreamContext(jid);
			((Map) conversationsByJid).put(jid, conversation);
		}

		// Skipped when already present, so a resource differing only in case is stored once.
		if (!conversation.hasMechanism(resource.toLowerCase())) {
			conversation.addMechanism(resource.toLowerCase());
		}		
	}

	/*
	 * Register a conversation under its name and its id
	 */
	public void addConversation( String name, String xmlns, String resource )
	{
		// An existing conversation is marked not started and given this id, while a new one starts
		// marked started. Either way it becomes reachable under the id in conversationsByName,
		// replacing any conversation already held there under that id.
		if ( name == null || xmlns == null )
			return;
		
		StreamContext conversation = null;
		if (hasConversation(name))
		{
			conversation = conversationsByJid.get(name);
			conversation.setStarted(false);
			conversation.setId( xmlns );
			((Map) conversationsByName).put(xmlns, conversation);
		}
		else
		{
			conversation = new StreamContext( name );
			conversation.setStarted( true );
			conversation.setId( xmlns );
			((Map) conversationsByJid).put(name, conversation);
			((Map) conversationsByName).put(xmlns, conversation);
		}

		if (resource != null)
		{
			if (!conversation.hasMechanism(resource.toLowerCase())) {
				conversation.addMechanism(resource.toLowerCase());
			}
		}
	}

	/**
	 * Stores under info.getName() only; the id index is not updated, so getConversationJid will
	 * not find it.
	 */
	public void putConversation(StreamContext info)
	{
		if (info != null)
		{
			((Map) conversationsByJid).put(info.getName(), info);
		}
	}

	/**
	 * Replaces any conversation already stored under this prefix with a fresh one.
	 */
	public void createConversation(String prefix)
	{
		if ( prefix == null )
			return;
		
		((Map) conversationsByJid).put(prefix, new StreamContext( prefix ));
	}

	public Set<String> getConversationKeys()
	{
		// Returns a copy, so callers may change it without touching the map.
		return new HashSet<String>(conversationsByJid.keySet());
	}

	public StreamContext getConversation(String prefix)
	{
		StreamContext info = conversationsByJid.get(prefix);
		return info;
	}

	/*
	 *  Remove a resource from an existing conversation
	 */
	public void removeResource(String jid, String resource)
	{
		// resource must be non-null whenever the conversation exists, since it is lower-cased.
		if (hasConversation(jid))
		{
			StreamContext conversation = conversationsByJid.get(jid);
			conversation.removeMechanism(resource.toLowerCase());
		}
	}

	/**
	 * Clears only conversationsByJid; conversationsByName keeps its entries until clearNames.
	 */
	public void clearConversations()
	{
		conversationsByJid.clear();
	}

	public void removeConversation(String jid)
	{
		if ( jid == null )
			return;
		
		// The conversation is read before removal so its id entry can be dropped from the id index
		// as well.
		StreamContext conversation = conversationsByJid.get(jid);
		conversationsByJid.remove(jid);
		if (conversation != null)
		{
			conversationsByName.remove(conversation.getId());
		}
	}

	public void clearNames()
	{
		conversationsByName.clear();
	}

	public void removeName(String xmlns)
	{
		// Clears the conversation's id and drops it from the id index, but keeps it in
		// conversationsByJid.
		if (xmlns != null)
		{
			StreamContext conversation = conversationsByName.get(xmlns);
			if (conversation != null)
			{
				conversation.setId( null );
			}
			conversationsByName.remove(xmlns);
		}
	}

	public void putIqParam( String id, ArgHolder params )
	{
		// TreeMap orders ids naturally, so a null id throws NullPointerException.
		if ( iqParams == null )
		{
			iqParams = Collections.synchronizedMap( new TreeMap<String, ArgHolder>() );
		}

		((Map) iqParams).put( id, params );
	}

	public ArgHolder removeIqParam( String id )
	{
		// Null before the first putIqParam.
		if ( iqParams == null )
			return null;

		return iqParams.remove( id );
	}

	public ImRequestSender getListener()
	{
		return listener;
	}

	public void setListener(ImRequestSender sender)
	{
		listener = sender;
	}

	/*
	 * Resolve address into display name
	 */
	public String[] resolveNames( String[] addresses)
	{
		// One result per address, in the same order; an address with no matching contact, or whose
		// contact has no name, is returned unchanged. A null address throws.
		String[] names = new String[addresses.length];
		for (int i = 0; i < addresses.length; ++i)
		{
			RosterItem contact = findContact(addresses[i].toLowerCase());
			if (contact != null && contact.getName() != null)
			{
				names[i] =  contact.getName();
			}
			else
			{
				names[i] = addresses[i];
			}
		}
		return names;
	}


	/**
	 * Get a contact's list of groups
	 */
	public synchronized Map<String, BaseItem> getGroups()
	{
		return groups;
	}

	/**
	 * Set a contact's list of groups
	 */
	public synchronized void setGroups(Map<String, BaseItem> groups)
	{
		this.groups = groups;
	}

	/**
	 * Find a contact in a contact's list of groups
	 */
	public synchronized RosterItem findContact( String key )
	{
		// Returns the match from the first group reached in map order, so a contact in several
		// groups comes from whichever is iterated first.
		for (Map.Entry<String, BaseItem> entry : groups.entrySet())
		{
			ContactGroup group = (ContactGroup)entry.getValue();
			if (group.containsContact( key.toLowerCase()))
			{
				return group.getContact( key.toLowerCase());
			}
		}
		return null;
	}

	/**
	 * Get a list of all contacts in a contact's list of groups
	 */
	public synchronized Set<RosterItem> getAllContacts()
	{
		// The same RosterItem object reached more than once, through several groups or through
		// both its address and nickname keys, is kept once in the set.
		Set<RosterItem> result = new HashSet<RosterItem>();
		for (Map.Entry<String, BaseItem> entry : groups.entrySet())
		{
			ContactGroup group = (ContactGroup)entry.getValue();
			result.addAll( group.getContactImpls() );
		}
		return result;
	}

	/**
	 * Return the count of all contacts in a contact's list of groups
	 */
	public synchronized int countContacts()
	{
		// Sums each group's array length without removing repeats: a contact with a nickname
		// counts 2 in its group, and a contact in two groups counts in each. Example: one
		// nicknamed contact in two groups gives 4.
		int counter = 0;
		for (Map.Entry<String, BaseItem> entry : groups.entrySet()) {
			ContactGroup group = (ContactGroup)entry.getValue();
			counter += group.getContactRecords().length;
		}
		return counter;
	}

	/**
	 * Add a contact to a contact's list of groups
	 */
	public synchronized void addContactToGroup(Attribute2 contact, String groupName)
	{
		// The group is created even when contact is null, so a null contact just makes sure the
		// group exists.
		if (groupName == null)
			return;
		
		ContactGroup group = null;
		if (groups.containsKey(groupName)) {
			group = (ContactGroup)groups.get(groupName);
		} else {
			group = new ContactGroup(groupName);
			((Map) groups).put(groupName, group);
		}

		if (contact != null) {
			group.addContact(contact);
		}
	}

	/**
	 * Add a contact to a contact's named group of groups
	 */
	public synchronized void addContactToNamedGroup(Attribute2 contact, String groupName, String groupKey)
	{
		// Like addContactToGroup, but the map key is groupKey and a new group is built with
		// groupName as the first constructor argument and groupKey as the second.
		if (groupKey == null)
			return;
		
		ContactGroup group = null;
		if (groups.containsKey(groupKey)) {
			group = (ContactGroup)groups.get(groupKey);
		} else {
			group = new ContactGroup(groupName, groupKey);
			((Map) groups).put(groupKey, group);
		}

		if (contact != null) {
			group.addContact(contact);
		}
	}

	/**
	 * Remove a contact from a contact's list of groups
	 */
	public synchronized void removeContactFromGroup(Attribute2 contact, String key)
	{
		// Inside the group, removal uses the contact's getGroup() value as the key.
		if ((key != null) && groups.containsKey(key)) {
			ContactGroup group = (ContactGroup)groups.get(key);
			group.removeContact(contact);
		}
	}

	/**
	 * Remove a contact from every group that contains it
	 */
	public synchronized void updateContact(Attribute2 contact)
	{
		// Only the groups' contents change, not the groups map, so iterating it here does not
		// raise ConcurrentModificationException. A null contact throws.
		for (Map.Entry<String, BaseItem> entry : groups.entrySet()) {
			ContactGroup group = (ContactGroup)entry.getValue();
			if (group.containsContact(contact.getGroup())) {
				group.removeContact(contact);
			}
		}
	}

	/**
	 * Determine whether a contact's list of groups has a group
	 */
	public synchronized boolean hasGroup(String key)
	{
		boolean result = false;
		if (key != null) {
			result = groups.containsKey(key);
		}
		return result;
	}

	/**
	 * Determine whether a contact's list of groups has a group with the given display name
	 */
	public synchronized boolean hasGroupWithName(String name)
	{
		boolean result = false;
		if (name != null) {
			for (Map.Entry<String, BaseItem> entry : groups.entrySet()) {
				ContactGroup group = (ContactGroup)entry.getValue();
				// Compares each group's getGroup() value ignoring case, whereas hasGroup compares
				// map keys exactly.
				if (group.getGroup().equalsIgnoreCase(name)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Replace a group in a contact's list of groups
	 */
	public synchronized void replaceGroup(String key, String name)
	{
		if ((key == null) || (name == null)) {
			return;
		}
		// The old group and all its contacts are discarded; the replacement starts empty.
		if (groups.containsKey(key)) {
			groups.remove(key);
		}
		ContactGroup group = new ContactGroup(name, key);
		((Map) groups).put(key, group);
	}

	/**
	 * Remove a group from a contact's list of groups
	 */
	public synchronized void removeGroup(String key)
	{
		if (key != null)
			groups.remove(key);
	}

	/**
	 * Set the name of a group
	 */
	public synchronized void setGroupName(String key, String name)
	{
		if ((key != null) && (name != null) && groups.containsKey(key)) {
			ContactGroup group = (ContactGroup)groups.get(key);
			// ContactGroup.setName changes only the name field; the map key stays as it was.
			group.setName(name);
		}
	}

	/**
	 * Determine whether the given group contains a contact of a given address
	 */
	public synchronized boolean containsContactInGroup(String key, String groupKey)
	{
		boolean result = false;
		if ((groupKey != null) && groups.containsKey(groupKey)) {
			ContactGroup group = (ContactGroup)groups.get(groupKey);
			// key is lower-cased here and must be non-null when the group exists.
			result = group.containsContact(key.toLowerCase());
		}
		return result;
	}

	/**
	 * Determine which groups have a contact of a given address
	 */
	public synchronized Set<String> getGroupsOfContact(String contact)
	{
		Set<String> result = new HashSet<String>();
		Iterator it = groups.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			ContactGroup group = (ContactGroup)entry.getValue();
			if (group.containsContact(contact.toLowerCase())) {
				// Collects group names, not map keys.
				result.add(group.getName());
			}
		}
		return result;
	}

	/**
	 * Get the current group
	 */
	public String getCurrentGroup()
	{
		return currentGroup;
	}

	/**
	 * Set the current group
	 */
	public void setCurrentGroup(String group)
	{
		currentGroup = group;
	}

	/**
	 * Set the connected status of this session
	 */
	public void setConnected(boolean value) {
		connected = value;
	}

	public boolean hasConversation(String name) {
		return conversationsByJid.containsKey(name);
	}

	public boolean hasConversationName(String name) {
		return conversationsByName.containsKey(name);
	}

	/**
	 * Reads the started flag set by addConversation: true for a conversation it created, false
	 * after it re-registered an existing one.
	 */
	public boolean isConversationReady(String name)
	{
		if (hasConversation(name))
		{
			StreamContext conversation = conversationsByJid.get(name);
			if (conversation != null)
			{
				return conversation.isStarted();
			}
		}

		return false;
	}

	public void resetConversationReady(String name)
	{
		if (hasConversation(name))
		{
			StreamContext item = conversationsByJid.get(name);
			if (item != null)
			{
				item.setStarted(false);
			}
		}
	}

	/**
	 * Same as isConversationReady, but looked up by id.
	 */
	public boolean isNameReady(String name)
	{
		if (hasConversationName(name))
		{
			StreamContext conversationInfo = conversationsByName.get(name);
			if (conversationInfo != null)
			{
				return conversationInfo.isStarted();
			}
		}
		return false;
	}

	public void resetNameReady(String name)
	{
		if (hasConversationName(name))
		{
			StreamContext conversationInfo = conversationsByName.get(name);
			if (conversationInfo != null)
			{
				conversationInfo.setStarted(false);
			}
		}
	}

	/**
	 * Stores the value that findNameByResource later matches against.
	 */
	public void setConversationThread(String name, String xmlns)
	{
		if (hasConversation(name))
		{
			StreamContext conversation = conversationsByJid.get(name);
			if (conversation != null)
			{
				conversation.setXmlns(xmlns);
			}
		}
	}

	/**
	 * Matches exactly and case-sensitively against the value set by setConversationThread, not
	 * against the lower-cased mechanism lists; scan order follows the map, and a null mechanism
	 * throws.
	 */
	public String findNameByResource(String mechanism)
	{
		for (Map.Entry<String, StreamContext> entry: conversationsByJid.entrySet())
		{
			StreamContext conversation = entry.getValue();
			if (conversation != null && mechanism.equals(conversation.getXmlns()))
			{
				return conversation.getName();
			}
		}
		return null;
	}

	/**
	 * Null when the name has no conversation, so callers must check before iterating.
	 */
	public List<String> getResources(String name) {
		if (hasConversation(name))
		{
			StreamContext conversation = conversationsByJid.get(name);
			return conversation.getMechanisms();
		}
		return null;
	}

}
