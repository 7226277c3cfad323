/*
 * Holds one IM contact's name, presence fields and session state: participant sets keyed by
 * conversation id, IqParam entries keyed by iq id, a buddy map, and named groups. Both
 * constructors run init, so every map exists, starts empty and is wrapped by
 * Collections.synchronizedMap. A non-null deviceId marks the contact as logged in. Buddies are
 * looked up by id to build display names, and groups are created the first time a buddy is added
 * to them.
 */
package net.rim.protocol.im.service.ocwa;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.rim.device.apps.internal.qm.proxy.ContactBase;
import net.rim.device.apps.internal.qm.proxy.GroupBase;
import net.rim.protocol.im.service.IMServerListener;
import net.rim.protocol.im.service.xmpp.IqParam;

public class ContactImpl extends ContactBase {

	private String id;

	private String name;

	private String statusText;

	private boolean statusAvailable;

	private int statusIcon;

	/**
	 * Conversation id to a Set of participant id strings; each set is created in addParticipant.
	 */
	private Map conversationIdToParticipants;

	/**
	 * Iq id to IqParam, kept in a TreeMap, so keys must be mutually comparable and non-null.
	 */
	private Map iqIdToParam;

	/**
	 * Null means logged out; isLogin derives its answer from this alone.
	 */
	private String deviceId;
	
	/**
	 * Group name to GroupBase, filled by addBuddyToGroup or replaced as a whole by setGroups.
	 */
	private Map groupNameToGroup;
	
	/**
	 * Buddy id to ContactImpl, read by getDisplayName, getBuddy and getBuddies.
	 */
	private Map buddyIdToContact;
	
    private IMServerListener listener;
    
    private SessionLogin sessionLogin;

    private boolean isBlocked;
	
	public SessionLogin getSessionLogin() {
		return sessionLogin;
	}

	public void setSessionLogin(SessionLogin sessionLogin) {
		this.sessionLogin = sessionLogin;
	}

	/**
	 * Replaces every map with a new empty one and clears the blocked flag and device id, so
	 * calling it drops all stored session state.
	 */
	private void init() {
        isBlocked = false;
        deviceId = null;
        conversationIdToParticipants = Collections
                .synchronizedMap(new HashMap());
        iqIdToParam = Collections.synchronizedMap(new TreeMap());
        buddyIdToContact = Collections.synchronizedMap(new HashMap());
        groupNameToGroup = Collections.synchronizedMap(new HashMap());
	}

	/**
	 * Setting a non-null device id marks the contact as logged in; setting null marks it as logged
	 * out.
	 */
	public synchronized boolean isLogin() {
		return deviceId != null;
	}

	public synchronized String getDeviceId() {
		return deviceId;
	}

	public synchronized void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public ContactImpl(String id) {
		this.id = id;
		this.name = id;
		init();
	}

	/**
	 * A null name falls back to the id, so new ContactImpl("a", null) gets the name "a".
	 */
	public ContactImpl(String id, String name) {
		this.id = id;
		this.name = name == null ? id : name;
		init();
	}

	public boolean updateCurrentStatus() {
		return false;
	}

	public String getname() {
		return name;
	}

	/**
	 * A null argument is ignored and the previous name is kept.
	 */
	public void setname(String name) {
		if (name != null) {
			this.name = name;
		}
	}

	public String getid() {
		return id;
	}

    public boolean getblocked() {
        return isBlocked;
    }

	public boolean getpending() {
		return false;
	}

	public boolean isStatusAvailable() {
		return statusAvailable;
	}

	public void setStatusAvailable(boolean statusAvailable) {
		this.statusAvailable = statusAvailable;
	}

	public int getStatusIcon() {
		return statusIcon;
	}

	public void setStatusIcon(int statusIcon) {
		this.statusIcon = statusIcon;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public boolean hasConversation(String conversationId) {
		return conversationIdToParticipants.containsKey(conversationId);
	}

	/**
	 * Returns false for an unknown conversation rather than looking up a set that isn't there.
	 */
	public boolean hasParticipant(String conversationId, String participantId) {
		if (hasConversation(conversationId)) {
			return ((Set) conversationIdToParticipants.get(conversationId))
					.contains(participantId);
		}
		return false;
	}

	/**
	 * The participant set is created on first use. Adding a participant who is already present
	 * leaves the set unchanged.
	 */
	public void addParticipant(String conversationId, String participantId) {
		Set participantIds = null;
		// get stored participant ids for the conversation
		if (hasConversation(conversationId)) {
			participantIds = (Set) conversationIdToParticipants
					.get(conversationId);
		} else {
			// new conversation, so make an empty collection
			participantIds = new HashSet();
			conversationIdToParticipants.put(conversationId, participantIds);
		}
		// if participant is not part of the conversation, add participant
		if (!participantIds.contains(participantId)) {
			participantIds.add(participantId);
		}
	}

	/**
	 * An unknown conversation or participant is ignored. Removing the last participant leaves an
	 * empty set, so hasConversation stays true until removeConversation is called.
	 */
	public void removeParticipant(String conversationId, String participantId) {
		if (hasConversation(conversationId)) {
			Set participantIds = (Set) conversationIdToParticipants
					.get(conversationId);
			if (participantIds.contains(participantId)) {
				participantIds.remove(participantId);
			}
		}
	}

	public void removeConversation(String conversationId) {
		conversationIdToParticipants.remove(conversationId);
	}

    public void storeIqParam(String iqId, IqParam iqParam) {
        iqIdToParam.put(iqId, iqParam);
    }    
    
    /**
     * Returns null for an unknown iq id. No method here removes entries, so a stored param stays
     * available.
     */
    public IqParam getIqParam(String iqId) {
        if (iqIdToParam.containsKey(iqId)) {
            return (IqParam)iqIdToParam.get(iqId);
        }
        return null;
    }

    public IMServerListener getListener() {
        return listener;
    }

    public void setListener(IMServerListener listener) {
        this.listener = listener;
    }
    
    /**
     * Builds an array parallel to the input. Each id becomes its buddy's name when a buddy with a
     * non-null name is stored, and otherwise stays the id. For example, {"a","b"} with only "a"
     * stored under the name "Ann" gives {"Ann","b"}.
     */
    public String[] getDisplayName(String[] id) {
        String[] result = new String[id.length];
        for (int i = 0; i < id.length; i++) {
            ContactImpl buddy = (ContactImpl)buddyIdToContact.get(id[i]);
            if (buddy != null && buddy.getname() != null) {
                result[i] = buddy.getname();
            } else {
                result[i] = id[i];
            }
        }
        return result;
    }

    public boolean isBlocked() {
        return isBlocked;
    }
    
    public void setBlocked(boolean flag) {
        this.isBlocked = flag;
    }


	/**
	 * Returns the live map rather than a copy, so changes made by a caller show up here.
	 */
	public synchronized Map getGroups() {
		return groupNameToGroup;
	}

	/**
	 * The given map replaces the current one as is; it is not wrapped the way init wraps its maps.
	 */
	public synchronized void setGroups(Map groups) {
		this.groupNameToGroup = groups;
	}

	public synchronized void removeBuddy(String buddyId) {
		buddyIdToContact.remove(buddyId);
	}
	public synchronized void addBuddy(String buddyId, ContactImpl buddy) {
		buddyIdToContact.put(buddyId, buddy);
	}

	public synchronized ContactImpl getBuddy(String buddyId) {
		return (ContactImpl)buddyIdToContact.get(buddyId);
	}

	/**
	 * Returns a snapshot array in HashMap iteration order, or an empty array when there are no
	 * buddies.
	 */
	public synchronized ContactImpl[] getBuddies() {
		return (ContactImpl[])buddyIdToContact.values().toArray(new ContactImpl[0]);
	}
	
	/**
	 * A null group name is ignored, and an unknown name creates a GroupImpl under that name.
	 * GroupImpl keeps duplicates, so adding the same buddy twice lists it twice.
	 */
	public synchronized void addBuddyToGroup(ContactBase buddy, String groupName) {
		if (groupName != null) {
			GroupBase group = null;
			if(groupNameToGroup.containsKey(groupName)) {
				group = (GroupBase)groupNameToGroup.get(groupName);
			} else {
				group = new GroupImpl(groupName);
				groupNameToGroup.put(groupName, group);
			}
			group.addContact(buddy);
		}		
	}

	/**
	 * Does nothing when the group name is null or unknown.
	 */
	public synchronized void removeBuddyFromGroup(ContactBase buddy, String groupName) {
		if (groupName != null) {
			if(groupNameToGroup.containsKey(groupName)) {
				((GroupBase)groupNameToGroup.get(groupName)).removeContact(buddy);
			}
		}
	}

	/**
	 * Matches buddyId against each member's getid with equals. Returns false for a null or unknown
	 * group.
	 */
	public synchronized boolean isBuddyInGroup(String buddyId, String groupName) {
		if (groupName != null) {
			if(groupNameToGroup.containsKey(groupName)) {
				ContactBase buddies[] = ((GroupBase)groupNameToGroup.get(groupName)).getContacts();
				if (buddies != null) {
					for (int j = 0; j < buddies.length; j++) {
						if (buddies[j].getid().equals(buddyId)) {
							return true;
						}
					}
				}
			}
		}
		return false;		
	}

}
