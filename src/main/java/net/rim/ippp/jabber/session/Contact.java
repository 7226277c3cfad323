/*
 * Holds one roster entry or one logged-in session user: its name, jid, presence fields, and a
 * dirty flag that the presence and blocked setters raise on change. For a session user it also
 * holds a groups map of ContactRegistry objects containing other Contacts, a MemberTracker per
 * room name, and pending requests keyed by stanza id. findContact and getAllContacts walk every
 * group. After the stanza handler pushes a contact's presence it calls clearDirty, so unchanged
 * presence is not resent.
 */
package net.rim.ippp.jabber.session;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.rim.ippp.a.b.g.w.messaging.MessageSender;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;

public class Contact extends BaseSetting {

    private String name;
    private String jid;
    private boolean available;
    private int show;
    private String status;
    private boolean blocked;
    private boolean dirty;

    private Map sessions;
    private Map requests;
    private String statusMessage;
    private Map groups;
    private MessageSender listener;
    private JabberSession session;

    public JabberSession getSession() {
        return session;
    }

    public void setSession(JabberSession aSession) {
        session = aSession;
    }

    /**
     * Starts with dirty raised, so a newly built Contact is reported by the first dirty check. The
     * three maps are synchronized views, so single calls on them from different threads do not
     * interleave. requests is a TreeMap with natural ordering, so ids must be non-null Strings,
     * since such a map rejects null keys.
     */
    private void resetState() {
        dirty = true;
        status = "";

        blocked = false;
        statusMessage = null;

        sessions = Collections.synchronizedMap(new HashMap());
        requests = Collections.synchronizedMap(new TreeMap());
        groups = Collections.synchronizedMap(new HashMap());
    }

    public synchronized boolean hasStatusMessage() {
        return (statusMessage != null);
    }

    public synchronized String getStatusMessage() {
        return statusMessage;
    }

    public synchronized void setStatusMessage(String aText) {
        statusMessage = aText;
    }

    public Contact(String aJid) {
        jid = aJid;
        name = aJid;
        resetState();
    }

    public Contact(String aJid, String aName) {
        jid = aJid;
        // A null name falls back to the jid, so getName returns the jid until a real name is set.
        name = (aName == null) ? aJid : aName;
        resetState();
    }

    @Override
    public synchronized boolean isDirty() {
        return dirty;
    }

    public synchronized void clearDirty() {
        dirty = false;
    }

    public String getName() {
        return name;
    }

    /**
     * Null is ignored and the current name is kept; unlike the presence setters this never raises
     * the dirty flag.
     */
    public void setName(String aName) {
        if (aName != null) {
            name = aName;
        }
    }

    public String getValue() {
        return jid;
    }

    public boolean isHidden() {
        return blocked;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Only a real change raises dirty; setting the same value again leaves the flag alone, so a
     * repeated identical presence does not cause a resend.
     */
    public void setAvailable(boolean aState) {
        if (available != aState) {
            dirty = true;
            available = aState;
        }
    }

    public int getShow() {
        return show;
    }

    public void setShow(int aType) {
        if (show != aType) {
            dirty = true;
            show = aType;
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String aText) {
        // Null-safe comparison: null to null is no change; null to "Away" or "Away" to null is a
        // change, because String.equals(null) is false; equal strings leave dirty untouched.
        if ((status == null) ? (aText != null) : !status.equals(aText)) {
            dirty = true;
            status = aText;
        }
    }

    /**
     * Returns false when no tracker exists for the name; otherwise it returns what the tracker's
     * isMultiMember reports.
     */
    public boolean isSessionOnline(String aName) {
        if (hasSession(aName)) {
            return ((MemberTracker) sessions.get(aName)).isMultiMember();
        }

        return false;
    }

    /**
     * Does nothing for an unknown name; it never creates a tracker.
     */
    public void resetSession(String aName) {
        if (hasSession(aName)) {
            ((MemberTracker) sessions.get(aName)).markMultiMember();
        }
    }

    public boolean hasSession(String aName) {
        return sessions.containsKey(aName);
    }

    public boolean hasResource(String aName, String aJid) {
        if (hasSession(aName)) {
            return ((MemberTracker) sessions.get(aName)).hasMember(aJid);
        }

        return false;
    }

    /**
     * A null name or member is ignored. The first member for a name creates and stores its
     * MemberTracker, and later calls reuse it, so no tracker is ever stored under a null name.
     */
    public void addResource(String aName, String aJid) {
        if ((aName == null) || (aJid == null)) {
            return;
        }

        MemberTracker aContacts = null;

        if (hasSession(aName)) {
            aContacts = (MemberTracker) sessions.get(aName);
        }
        else {
            aContacts = new MemberTracker(aName);
            sessions.put(aName, aContacts);
        }

        aContacts.addMember(aJid);
    }

    public void clearResource(String aName, String aJid) {
        if (hasSession(aName)) {
            MemberTracker aContacts = (MemberTracker) sessions.get(aName);
            aContacts.removeMember(aJid);
        }
    }

    public void removeSession(String aName) {
        sessions.remove(aName);
    }

    /**
     * A later request with the same id replaces the earlier one, so only the newest ExchangeInfo
     * for an id can be matched.
     */
    public void putRequest(String anId, ExchangeInfo aRequestInfo) {
        requests.put(anId, aRequestInfo);
    }

    /**
     * Returns null for an unknown id, which the stanza handler treats as an unsolicited stanza.
     */
    public ExchangeInfo getRequest(String anId) {
        if (requests.containsKey(anId)) {
            return ((ExchangeInfo) requests.get(anId));
        }
        else {
            return null;
        }
    }

    public MessageSender getListener() {
        return listener;
    }

    public void setListener(MessageSender aListener) {
        listener = aListener;
    }

    /**
     * Builds an array of the same length in which each key becomes the found contact's name, or
     * stays as the key when no group holds it. For keys {"k1","k2"} with only k1 found under the
     * name "N", the result is {"N","k2"}.
     */
    public String[] resolveNames(String[] aKeyArray) {
        String[] aNameArray = new String[aKeyArray.length];

        for (int anIndex = 0; anIndex < aKeyArray.length; anIndex++) {
            Contact aContact = findContact(aKeyArray[anIndex]);

            if ((aContact == null) || (aContact.getName() == null)) {
                aNameArray[anIndex] = aKeyArray[anIndex];
            }
            else {
                aNameArray[anIndex] = aContact.getName();
            }
        }

        return aNameArray;
    }

    public boolean isBlockedFlag() {
        return blocked;
    }

    /**
     * Follows the same change-only dirty rule as setAvailable; isHidden and isBlockedFlag both
     * read this flag.
     */
    public void setBlocked(boolean aFlag) {
        if (blocked != aFlag) {
            dirty = true;
            blocked = aFlag;
        }
    }

    public synchronized Map getGroups() {
        return groups;
    }

    /**
     * Stores the given map itself in place of the current one, so later group changes act on the
     * caller's map.
     */
    public synchronized void setGroups(Map aMap) {
        groups = aMap;
    }

    // Expensive lookup function

    public synchronized Contact findContact(String aContactKey) {
        // Groups are visited in HashMap order and the first group holding the key wins. When two
        // groups hold different objects under one key, which one is returned is not fixed.
        for (Iterator anIterator = groups.entrySet().iterator();
                     anIterator.hasNext(); ) {
            Map.Entry anEntry = (Map.Entry) anIterator.next();
            ContactRegistry aGroup =
                    (ContactRegistry) anEntry.getValue();
            if (aGroup.hasContact(aContactKey)) {
                return aGroup.getContact(aContactKey);
            }
        }

        return null;
    }

    // Expensive lookup function

    public synchronized Set getAllContacts() {
        // The HashSet merges equal entries, so a contact object stored in several groups is listed
        // once.
        Set aCollection = new HashSet();

        for (Iterator anIterator = groups.entrySet().iterator();
                     anIterator.hasNext(); ) {
            Map.Entry anEntry = (Map.Entry) anIterator.next();
            ContactRegistry aGroup =
                    (ContactRegistry) anEntry.getValue();
            aCollection.addAll(aGroup.getAllContacts());
        }

        return aCollection;
    }

    public synchronized void addToGroup(BaseSetting aContact,
                                            String aGroupKey) {
        // A null group key drops the call silently, and the contact joins no group.
        if (aGroupKey == null) {
            return;
        }

        ValueGroup aRegistry = null;

        // Values are read as ValueGroup here but as ContactRegistry in findContact, getAllContacts
        // and isInGroup, so every value stored in groups must be a ContactRegistry.
        if (groups.containsKey(aGroupKey)) {
            aRegistry =
                    (ValueGroup) groups.get(aGroupKey);
        }
        else {
            aRegistry = new ContactRegistry(aGroupKey);
            groups.put(aGroupKey, aRegistry);
        }

        aRegistry.accepts(aContact);
    }

    public synchronized void removeFromGroup(BaseSetting aContact,
                                               String aGroupKey) {
        // A null or unknown group key is ignored, and no empty group is created.
        if ((aGroupKey != null) && groups.containsKey(aGroupKey)) {
            ((ValueGroup) groups.get(aGroupKey)).rejects(aContact);
        }
    }

    public synchronized boolean isInGroup(String aContactKey, String aGroupKey) {
        if ((aGroupKey != null) && groups.containsKey(aGroupKey)) {
            return
                    ((ContactRegistry) groups.get(aGroupKey)).hasContact(aContactKey);
        }
        else {
            return false;
        }
    }
}
