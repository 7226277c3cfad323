/*
 * Holds one IM account's state: display name, presence fields, conversations keyed by id, pending
 * IQ parameters keyed by IQ id, and a roster of contacts grouped by group name. The presence and
 * blocked setters raise hasChanged only when the value really changes; callers read it with
 * updateCurrentStatus and clear it with resetChange. Both constructors call init, which creates
 * the three synchronized maps. Roster lookups scan every group in turn, and a non-null deviceId
 * marks the account as logged in.
 */
package net.rim.protocol.im.service.xmpp;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import net.rim.device.apps.internal.qm.proxy.ContactBase;
import net.rim.device.apps.internal.qm.proxy.GroupBase;
import net.rim.protocol.im.service.IMServerListener;

public class ContactImpl extends ContactBase {
    private String id;
    private String name;
    private boolean statusAvailable;
    private int statusIcon;
    private String statusText;
    /**
     * Wrapped with Collections.synchronizedMap in init, so single get, put and remove calls are
     * thread-safe on their own.
     */
    private Map<String, Conversation> conversationIdToConversation;
    /**
     * Backed by a TreeMap, so entries are kept sorted by IQ id string.
     */
    private Map<String, IqParam> iqIdToParam;
    private String deviceId;
    private IMServerListener listener;
    private SessionLogin sessionLogin;

    private boolean isBlocked;
    private Map<String, GroupBase> groupNameToGroup;

    /**
     * Set by a setter only when the value differs from the old one, and cleared only by
     * resetChange.
     */
    private boolean hasChanged;

    public SessionLogin getSessionLogin() {
        return this.sessionLogin;
    }

    public void setSessionLogin(SessionLogin sessionLogin) {
        this.sessionLogin = sessionLogin;
    }

    /**
     * hasChanged starts true so that a new contact is reported once. statusText starts as "" so
     * that the first setStatusText call can call equals on it.
     */
    private void init() {
        hasChanged = true;
        statusText = "";
        isBlocked = false;
        deviceId = null;

        conversationIdToConversation = Collections.synchronizedMap(new HashMap<String, Conversation>());
        iqIdToParam = Collections.synchronizedMap(new TreeMap<String, IqParam>());
        groupNameToGroup = Collections.synchronizedMap(new HashMap<String, GroupBase>());
    }

    /**
     * Login is inferred only from deviceId being non-null; no other field is consulted.
     */
    public synchronized boolean isLogin() {
        return this.deviceId != null;
    }

    public synchronized String getDeviceId() {
        return this.deviceId;
    }

    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public ContactImpl(String id) {
        this.id = id;
        this.name = id;
        init();
    }


    public ContactImpl(String id, String name) {
        this.id = id;
        // A null name falls back to the id, so getname never returns null after construction.
        this.name = (name == null) ? id : name;
        init();
    }


    /**
     * Reads the flag without clearing it; callers must call resetChange after handling the update.
     */
    public synchronized boolean updateCurrentStatus() {
        return hasChanged;
    }


    public synchronized void resetChange() {
        hasChanged = false;
    }


    public String getname() {
        return name;
    }


    /**
     * A null argument is ignored and the old name is kept.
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


    /**
     * Pending state is not tracked here, so this always returns false.
     */
    public boolean getpending() {
        return false;
    }


    public boolean isStatusAvailable() {
        return statusAvailable;
    }


    public void setStatusAvailable(boolean available) {
        if (this.statusAvailable != available) {
            hasChanged = true;
            this.statusAvailable = available;
        }
    }


    public int getStatusIcon() {
        return statusIcon;
    }


    public void setStatusIcon(int statusIcon) {
        if (this.statusIcon != statusIcon) {
            hasChanged = true;
            this.statusIcon = statusIcon;
        }
    }


    public String getStatusText() {
        return statusText;
    }


    /**
     * Compares with equals against the current text. Because the text starts as "", the first
     * non-empty text counts as a change.
     */
    public void setStatusText(String statusText) {
        if (!this.statusText.equals(statusText)) {
            hasChanged = true;
            this.statusText = statusText;
        }
    }


    /**
     * An unknown conversation id yields false rather than an error.
     */
    public boolean isConversationMultiParty(String conversationId) {
        if (hasConversation(conversationId)) {
            Conversation con = (Conversation) conversationIdToConversation.get(conversationId);
            return con.isMultiParty();

        } else {
            return false;
        }
    }


    /**
     * Does nothing for an unknown id and never creates a conversation.
     */
    public void setConversationMultiParty(String conversationId) {
        if (hasConversation(conversationId)) {
            Conversation con = (Conversation) conversationIdToConversation.get(conversationId);
            con.setMultiParty();
        }
    }


    public boolean hasConversation(String conversationId) {
        return conversationIdToConversation.containsKey(conversationId);
    }


    public boolean hasParticipant(String conversationId, String participantId) {
        if (hasConversation(conversationId)) {
            return ((Conversation) conversationIdToConversation.get(conversationId)).hasParticipant(participantId);
        } else {
            return false;
        }
    }


    /**
     * A null id or participant is ignored. The first participant creates the conversation. For
     * example, adding "a" and then "b" grows the set to 2, which makes Conversation flag it as
     * multi-party.
     */
    public void addParticipant(String conversationId, String participantId) {
        Conversation conv = null;

        if (conversationId == null || participantId == null) {
            return;
        }
        if (hasConversation(conversationId)) {
            conv = (Conversation) conversationIdToConversation.get(conversationId);
        } else {
            conv = new Conversation(conversationId);
            conversationIdToConversation.put(conversationId, conv);
        }

        conv.addParticipant(participantId);
    }


    /**
     * Removing a participant neither clears the multi-party flag nor deletes a conversation left
     * empty.
     */
    public void removeParticipant(String conversationId, String participantId) {
        if (hasConversation(conversationId)) {
            ((Conversation) conversationIdToConversation.get(conversationId)).removeParticipant(participantId);
        }
    }


    public void removeConversation(String conversationId) {
        conversationIdToConversation.remove(conversationId);
    }


    /**
     * A second store under the same IQ id replaces the earlier parameters.
     */
    public void storeIqParam(String iqId, IqParam param) {
        iqIdToParam.put(iqId, param);
    }


    /**
     * Returns null when nothing was stored for the id.
     */
    public IqParam getIqParam(String iqId) {
        if (iqIdToParam.containsKey(iqId)) {
            return (IqParam) iqIdToParam.get(iqId);
        } else {
            return null;
        }
    }


    public IMServerListener getListener() {
        return listener;
    }


    public void setListener(IMServerListener listener) {
        this.listener = listener;
    }


    /**
     * The result has the same length and order as the input, and each id falls back to itself when
     * no roster entry or name exists. For example, ["x@h","y@h"] with only x in the roster, named
     * "X", gives ["X","y@h"].
     */
    public String[] getDisplayName(String[] imIds) {
        String ids[] = new String[imIds.length];

        for (int i = 0; i < imIds.length; i++) {
            ContactImpl buddy = getBuddy(imIds[i]);
            if (buddy != null && buddy.getname() != null) {
                ids[i] = buddy.getname();

            } else {
                ids[i] = imIds[i];
            }
        }

        return ids;
    }


    public boolean isBlocked() {
        return isBlocked;
    }


    public void setBlocked(boolean isBlocked) {
        if (this.isBlocked != isBlocked) {
            hasChanged = true;
            this.isBlocked = isBlocked;
        }
    }

    /**
     * Returns the live synchronized map, not a copy, so callers' changes affect this contact.
     */
    public synchronized Map getGroups() {
        return this.groupNameToGroup;
    }

    /**
     * The passed map replaces the one built in init and is used as is, with no synchronized
     * wrapper added.
     */
    public synchronized void setGroups(Map<String, GroupBase> groupNameToGroup) {
        this.groupNameToGroup = groupNameToGroup;
    }

    /**
     * Walks the groups in HashMap order and returns the contact from the first group that holds
     * the id. Each group is cast to GroupImpl, so every stored group must be one.
     */
    public synchronized ContactImpl getBuddy(String buddyId) {
        Iterator<Entry<String, GroupBase>> it = groupNameToGroup.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, GroupBase> entry = it.next();
            GroupImpl group = (GroupImpl) entry.getValue();
            if (group.isBuddyInGroup(buddyId)) {
                return group.getContact(buddyId);
            }
        }
        return null;
    }

    /**
     * Merges every group's contacts into a new HashSet, so entries that are equal across groups
     * appear once.
     */
    public synchronized Set<ContactImpl> getBuddies() {
        Set<ContactImpl> buddies = new HashSet<ContactImpl>();
        Iterator<Entry<String, GroupBase>> itGroups = groupNameToGroup.entrySet().iterator();
        while (itGroups.hasNext()) {
            Entry<String, GroupBase> entry = itGroups.next();
            GroupImpl group = (GroupImpl) entry.getValue();
            buddies.addAll(group.getContactCollection());
        }
        return buddies;
    }

    /**
     * A null group name is ignored. An unknown name creates a GroupImpl under that name before the
     * contact is added.
     */
    public synchronized void addBuddyToGroup(ContactBase person, String groupName) {
        if (groupName != null) {
            GroupBase targetGroup = null;
            if (groupNameToGroup.containsKey(groupName)) {
                targetGroup = groupNameToGroup.get(groupName);
            } else {
                targetGroup = new GroupImpl(groupName);
                groupNameToGroup.put(groupName, targetGroup);
            }
            targetGroup.addContact(person);
        }
    }

    /**
     * A null or unknown group name makes this a no-op.
     */
    public synchronized void removeBuddyFromGroup(ContactBase buddyId, String groupName) {
        if (groupName == null) {
            return;
        }

        if (groupNameToGroup.containsKey(groupName)) {
            groupNameToGroup.get(groupName).removeContact(buddyId);
        }
    }

    /**
     * False for a null or unknown group, as well as for a contact not in the group.
     */
    public synchronized boolean isBuddyInGroup(String buddyId, String groupName) {
        if (groupName != null && groupNameToGroup.containsKey(groupName)) {
            return ((GroupImpl) groupNameToGroup.get(groupName)).isBuddyInGroup(buddyId);
        }

        return false;
    }
}
