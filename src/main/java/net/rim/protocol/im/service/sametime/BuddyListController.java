/*
 * Mirrors a Sametime buddy list into two concurrent maps, groups by key and presence trackers by
 * user id, and keeps each tracker registered with the awareness watch list and location service
 * while any group holds it. ensureBuddyList must succeed before the group methods run, because
 * they read and write buddyList directly. Group changes go through storeGroup, which edits
 * buddyList and pushes the whole list back to the service. Contacts enter through watchContact and
 * leave through unwatchContact only once no group holds them. Methods return 0 on success and a
 * nonzero code otherwise, and most also log the outcome.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.buddylist.BL;
import com.lotus.sametime.buddylist.BLEvent;
import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.BLService;
import com.lotus.sametime.buddylist.BLServiceListener;
import com.lotus.sametime.buddylist.PrivateGroup;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.BaseItem;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.listeners.SyncResolveListener;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class BuddyListController implements BLServiceListener {

    protected SametimeImSession    client;
    protected BL                   buddyList;
    protected BLService            buddyListService;
    private Object                 availableLock  = new Object();
    private Object                 retrieveLock   = new Object();
    private ConcurrentHashMap      groupsByKey;
    private ConcurrentHashMap      contactsByKey;
    private WatchList              watchList;
    private PaneLogAttribute       logAttribute;
    private boolean                clientVersionOk;

    public BuddyListController (final SametimeImSession client, final BLService blService) {

        super();

        this.client = client;
        buddyListService = blService;
        logAttribute = new PaneLogAttribute();
        // Not used here beyond being handed to each BuddyPresenceTracker that watchContact
        // creates.
        clientVersionOk = this.client.getClientVersion() >= 10200;

        groupsByKey = new ConcurrentHashMap();
        contactsByKey = new ConcurrentHashMap();
        // One watch list serves the controller's whole life; clear resets it instead of replacing
        // it.
        watchList = this.client.getAwarenessService().createWatchList();
    }

    public BaseItem[] getGroups () {
        // Lazy fill: the map is filled from buddyList only while it is empty, so buddyList must
        // already be set by ensureBuddyList. Inserts use neither update nor remove, so nothing is
        // pushed to the server, and null wraps are ignored by storeGroup.
        if (groupsByKey.isEmpty()) {
            final Vector stGroups = buddyList.getblGroups();
            for (int n = 0; n < stGroups.size(); n++) {
                storeGroup(SametimeBuddyGroup.wrap((BLGroup) stGroups.get(n), this), false, false);
            }
        }
        return ((BaseItem[]) groupsByKey.values().toArray(new BaseItem[0]));
    }

    /**
     * Two timed handshakes in order: register as listener and wait for serviceAvailable, then
     * request the list and wait for a retrieve callback to set buddyList. Each wait gives up after
     * SametimeService.waitTimeout, and an interrupt just ends it early. The listener is removed
     * afterwards, so later service events are not seen until clear or another call. Returns true
     * once buddyList is set, including the empty BL that a failed retrieve leaves behind.
     */
    public synchronized boolean ensureBuddyList () {
        if ((buddyList == null) && (buddyListService != null)) {
            Logger2.log(LogService.LEVEL_DEBUG, "BL service started: " + client.getLoginId());
            buddyListService.addBLServiceListener(this);
            synchronized (availableLock) {
                try {
                    availableLock.wait(SametimeService.waitTimeout);
                }
                catch (final InterruptedException ex) {
                }
            }
            buddyListService.getBuddyList();
            synchronized (retrieveLock) {
                try {
                    retrieveLock.wait(SametimeService.waitTimeout);
                }
                catch (final InterruptedException e) {
                }
            }
            buddyListService.removeBLServiceListener(this);
        }
        return (buddyList != null);
    }

    public boolean hasGroup (String theGroup, boolean exactCheck) {
        String key;
        String[] check;
        StringBuilder joined;
        synchronized (groupsByKey) {
            Set entrySet = groupsByKey.entrySet();
            for (Iterator it = entrySet.iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                key = (String) entry.getKey();
                SametimeBuddyGroup value = (SametimeBuddyGroup) entry.getValue();
                if (value == null)
                    continue;
                // For these groups only the key's path is compared. Example: key "x/Sales/East"
                // splits into x, Sales, East, and the segments after the first join without a
                // separator into "saleseast", which matches "SalesEast". String.split never
                // returns null, so the null check never fails.
                if (value.isModified()) {
                    // compare the key's path segments after the first one
                    check = key.split("/");
                    if (check != null) {
                        joined = new StringBuilder();
                        for (int n = 1; n < check.length; n++) {
                            joined.append(check[n].toLowerCase());
                        }
                        if (joined.toString().equals(theGroup.toLowerCase())) {
                            return true;
                        }
                    }
                } else if (!exactCheck && value.getName().equalsIgnoreCase(theGroup)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int removeGroup (final String groupId) {
        SametimeBuddyGroup group = (SametimeBuddyGroup) groupsByKey.get(groupId);
        if (group != null) {
            // Drops the group from buddyList and the map and pushes the list before any tracker
            // membership is touched.
            storeGroup(group, false, true);
            Vector buuid = null;
            BuddyPresenceTracker contact;
            Set entrySet = contactsByKey.entrySet();
            for (Iterator it = entrySet.iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                contact = (BuddyPresenceTracker) entry.getValue();
                if (contact.removeMember(group)) {
                    if (buuid == null)
                        buuid = new Vector();
                    buuid.add(contact.getGroup());
                }
            }
            if (buuid != null) {
                // Unwatching after the loop keeps contactsByKey unchanged while it is iterated. A
                // tracker is only dropped if no other group still holds it.
                for (int n = 0; n < buuid.size(); n++) {
                    unwatchContact((String) buuid.get(n));
                }
                buuid.clear();
                buuid = null;
            }
            logModification("RemoveGroup", 0);
            return 0;
        } else {
            logModification("RemoveGroup", 121);
            return 121;
        }
    }

    public int renameGroup (final String groupId, final String theName) {
        SametimeBuddyGroup group = (SametimeBuddyGroup) groupsByKey.get(groupId);
        // Groups whose isModified() is true cannot be renamed. The update path re-adds the renamed
        // group and pushes the list.
        if (group != null && !group.isModified()) {
            group.setName(theName);
            storeGroup(group, true, false);
            logModification("RenameGroup", 0);
            return 0;
        } else {
            logModification("RenameGroup", 121);
            return 121;
        }
    }

    public int updateContact (final String theContact, final String displayName, final boolean refresh) {
        if (displayName == null) {
            return 100;
        }
        final BuddyPresenceTracker buddy = findContact(theContact);
        if (buddy == null) {
            return 112;
        } else {
            int result = 0;
            SametimeBuddyGroup group;
            Set entrySet = groupsByKey.entrySet();
            for (Iterator it = entrySet.iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // Only PrivateGroupNode groups are updated. Each group's result is logged, and the
                // method still returns 0 once the contact is known.
                if (entry.getValue() instanceof PrivateGroupNode) {
                    group = (SametimeBuddyGroup) entry.getValue();
                    logModification("ContactUpdate", group.updateContact(buddy, displayName));
                }
            }
            return result;
        }
    }

    /**
     * Exactly one action per call, in this priority: update (add to the BL, overwrite the map
     * entry, push), remove (drop from both, push), or a local insert only when the key is absent.
     * Groups whose isModified() is true are ignored unless the session supports public groups. Map
     * keys come from getGroup().
     */
    void storeGroup (SametimeBuddyGroup group, boolean update, boolean remove) {
        if (group != null && (!group.isModified() || client.supportsPublicGroups())) {
            if (update) {
                buddyList.addGroup(group.getGroup2());
                groupsByKey.put(group.getGroup(), group);
                buddyListService.setBuddyList(buddyList);
            } else if (remove) {
                buddyList.removeGroup(group.getGroup2());
                groupsByKey.remove(group.getGroup());
                buddyListService.setBuddyList(buddyList);
            } else if (!groupsByKey.containsKey(group.getGroup())) {
                groupsByKey.put(group.getGroup(), group);
            }
        }
    }

    public int removeContact (final String theContact) {
        final BuddyPresenceTracker buddy = findContact(theContact);
        if (buddy == null) {
            logModification("RemoveContact", 110);
            return 112;
        }
        int result = 0;
        SametimeBuddyGroup group;
        Set entrySet = groupsByKey.entrySet();
        for (Iterator it = entrySet.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            group = (SametimeBuddyGroup) entry.getValue();
            // The contact is removed from every group, private or public, before unwatchContact
            // checks whether any membership is left.
            group.removeContact(buddy);
        }
        unwatchContact(theContact);
        logModification("RemoveContactAll", 0);
        return result;
    }

    public int removeContactFromGroup (final String groupId, final String theContact) {
        final BuddyPresenceTracker buddy = findContact(theContact);
        if (buddy == null) {
            return 112;
        }
        // A null group means remove from all groups.
        if (groupId == null) {
            return removeContact(theContact);
        }
        SametimeBuddyGroup group = (SametimeBuddyGroup) groupsByKey.get(groupId);
        if (group != null && !group.isModified()) {
            logModification("RemoveContactGroup", 0);
            // The outcome is logged before the removal is attempted, so the log shows 0 even when
            // this returns 100.
            final BuddyPresenceTracker removed = group.removeContact(buddy);
            if (removed != null) {
                unwatchContact(removed.getGroup());
                return 0;
            }
            return 100;
        }
        return 121;
    }

    public Attribute2 addContact (final String groupId, final String theName) {

        // searchServer is false, so a missing group is taken from the local buddy list or created
        // as a new private group, which is pushed to the server before the contact is added.
        final SametimeBuddyGroup group = getOrCreateGroup(groupId, false);
        if (group != null && !group.isModified()) {
            logModification("AddContact", 0);
            return group.addNewContact(theName);
        }
        logModification("AddContact", 100);
        return null;
    }

    public int moveContact (final String groupId, final String newGroup, final String theContact) {
        SametimeBuddyGroup group = (SametimeBuddyGroup) groupsByKey.get(groupId);
        SametimeBuddyGroup ngroup = (SametimeBuddyGroup) groupsByKey.get(newGroup);
        // Both groups must exist and must not be modified, or nothing changes.
        if (group == null || ngroup == null || ngroup.isModified() || group.isModified()) {
            logModification("MoveContact", 100);
            return 100;
        }
        BuddyPresenceTracker contact = findContact(theContact);
        if (contact != null) {
            // Removal comes first. The addContact result is ignored and the method returns 0.
            group.removeContact(contact);
            ngroup.addContact(contact);
            return 0;
        }
        return 112;
    }

    public synchronized STObject lookupUser (final String uid) {
        if (uid == null) {
            return null;
        }

        // Resolution order: a tracker already watched, then the session's own user by user id or
        // login id, then a blocking directory lookup. The own-user path also starts watching that
        // user with no group.
        final BuddyPresenceTracker buddy = findContact(uid);
        if (buddy != null) {
            return buddy.getSTUser();
        }
        if ((uid.equals(client.getUserId()) || uid.equals(client.getLoginId())) && client.getSTUser() != null) {
            watchContact(client.getSTUser(), null);
            return client.getSTUser();
        }

        final SyncResolveListener rl = new SyncResolveListener(client.getLookupService());
        return rl.resolveSingle(uid);
    }

    public synchronized STObject[] resolveUser (final int[] names, final String[] uids, final int type) {
        try {
            final List matches = new ArrayList();
            // Type 4 resolves only uids[0], with the listener flags reversed. Otherwise names and
            // uids are read in parallel, so uids must be at least as long as names.
            if (type == 4) {
                SyncResolveListener prl = new SyncResolveListener(client.getLookupService(), false, true);
                return prl.resolveAll(uids[0]);
            }
            final SyncResolveListener rl = new SyncResolveListener(client.getLookupService(), true, false);
            // The first name flagged 1 decides the result on its own, and the other entries are
            // ignored.
            for (int n = 0; n < names.length; n++) {
                if (names[n] == 1) {
                    return rl.resolveAll(uids[n]);
                }
            }
            // An empty names array makes matches.get(0) below throw, and the catch turns this into
            // null, as it does any other exception.
            for (int n = 0; n < names.length; n++) {
                matches.add(rl.resolveAll(uids[n]));
            }
            if (matches.size() == 1) {
                return (STObject[]) matches.get(0);
            }
            // only a user found by every lookup is returned
            STObject[] found = (STObject[]) matches.get(0);
            String[] ids = new String[found.length];
            for (int n = 0; n < found.length; n++) {
                ids[n] = found[n].getId().getId();
            }
            Arrays.sort(ids);
            String next = null;
            STObject[] results = (STObject[]) matches.get(1);
            for (int n = 0; n < results.length; n++) {
                if (Arrays.binarySearch(ids, results[n].getId().getId()) >= 0) {
                    next = results[n].getId().getId();
                    found = new STObject[] { results[n] };
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            boolean ok = true;
            for (int n = 2; n < matches.size(); n++) {
                results = (STObject[]) matches.get(n);
                ids = new String[results.length];
                for (int s = 0; s < results.length; s++) {
                    ids[s] = results[s].getId().getId();
                }
                Arrays.sort(ids);
                if (Arrays.binarySearch(ids, next) < 0) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                return found;
            }
        }
        catch (final Exception ex) {
        }
        return null;
    }

    public synchronized STObject lookupGroup (final String theGroup) {
        final SyncResolveListener rl = new SyncResolveListener(client.getLookupService());
        STObject result = rl.resolveSingle(theGroup);
        // Directory hits that are not groups, such as users, are discarded.
        if (result instanceof STGroup) {
            return result;
        } else {
            return null;
        }
    }

    public Attribute2[] getGroupItems (final String groupId) {
        // Makes sure the group map is filled before the lookup.
        getGroups();
        SametimeBuddyGroup group = (SametimeBuddyGroup) groupsByKey.get(groupId);
        if (group != null) {
            return group.getEntries();
        }
        return null;
    }

    public BuddyPresenceTracker findContact (final String uid) {
        return ((BuddyPresenceTracker) contactsByKey.get(uid));
    }

    public SametimeBuddyGroup getOrCreateGroup (final String groupId, final boolean searchServer) {

        // Present groups are returned as they are unless searchServer is set and the group is not
        // modified. In that case it is re-resolved from the directory and replaces the stored one,
        // or null comes back if the lookup fails.
        SametimeBuddyGroup group = (SametimeBuddyGroup) groupsByKey.get(groupId);
        if (group == null) {
            if (searchServer) {
                // A failed server lookup leaves group null, and null is returned.
                final STObject stgroup = lookupGroup(groupId);
                if (stgroup != null) {
                    group = SametimeBuddyGroup.wrap(stgroup, this);
                    storeGroup(group, true, false);
                    return group;
                }
            } else {
                BLGroup blgroup;
                final Vector groups = new Vector();
                Vector chatGroups = buddyList.getblGroups();
                if (chatGroups != null) {
                    for (int n = 0; n < chatGroups.size(); n++) {
                        blgroup = (BLGroup) chatGroups.get(n);
                        // Matches either BL id or name, case-insensitively, and the first match
                        // wins. Storing it with update re-adds it to the buddy list and pushes it.
                        if (blgroup.getBLId().equalsIgnoreCase(groupId) || blgroup.getName().equalsIgnoreCase(groupId)) {
                            group = SametimeBuddyGroup.wrap(blgroup, this);
                            storeGroup(group, true, false);
                            return group;
                        }
                    }
                }
                if (group == null) {
                    // No match anywhere, so a new empty private group is created with groupId in
                    // all three string slots and pushed to the server.
                    group = SametimeBuddyGroup.wrap(new PrivateGroup(groupId, groupId, groupId, true, new Vector()), this);
                    storeGroup(group, true, false);
                    return group;
                }
            }
        } else if (!group.isModified()) {
            if (searchServer) {
                final STObject stgroup = lookupGroup(groupId);
                if (stgroup != null) {
                    group = SametimeBuddyGroup.wrap(stgroup, this);
                    storeGroup(group, true, false);
                    return group;
                }
                return null;
            }
        }
        return group;
    }

    public BuddyPresenceTracker watchContact (final STUser user, final SametimeBuddyGroup group) {

        // Trackers are keyed by the user's id string, which is the uid that findContact and
        // unwatchContact take.
        final String uid = user.getId().getId();
        BuddyPresenceTracker tracker = findContact(uid);
        if (tracker == null) {
            // A first sighting registers the user in three places: the location service, the watch
            // list (the user as an item, the tracker as status listener), and contactsByKey.
            tracker = new BuddyPresenceTracker(client.getAwarenessService(), user, client.getServerListener(), this.clientVersionOk);
            if (client.getLocationService() != null) {
                client.getLocationService().addWatchedUser(tracker.getSTUser());
            }
            if (watchList != null) {
                watchList.addItem(user);
                watchList.addStatusListener(tracker);
            }
            contactsByKey.put(uid, tracker);
            // group may be null, as it is when lookupUser watches the session's own user.
            tracker.addMember(group);
            if (Logger2.isEnabled(LogService.LEVEL_ALL)) {
                Logger2.log(LogService.LEVEL_ALL, "WatchContact: " + uid + "; watchedContacts size: " + contactsByKey.size());
            }
        } else {
            tracker.addMember(group);
        }
        return tracker;
    }

    public void unwatchContact (final String uid) {
        final BuddyPresenceTracker tracker = findContact(uid);
        // Trackers still held by a group stay registered. Deregistration mirrors the three
        // registrations in watchContact.
        if (tracker != null && tracker.getMemberCount() == 0) {
            contactsByKey.remove(uid);
            if (watchList != null) {
                watchList.removeStatusListener(tracker);
                watchList.removeItem(tracker.getSTUser());
            }
            if (client.getLocationService() != null) {
                client.getLocationService().removeWatchedUser(tracker.getSTUser());
            }
        }
    }

    public void refreshGroupContacts (final String groupId) {
        final SametimeBuddyGroup group = (SametimeBuddyGroup) groupsByKey.get(groupId);
        if (group != null && group instanceof PublicGroupList) {
            final Attribute2[] contacts = group.getEntries();
            if (contacts != null) {
                BuddyPresenceTracker contact;
                for (int n = 0; n < contacts.length; n++) {
                    contact = (BuddyPresenceTracker) contacts[n];
                    // Presence level 1 is skipped. A refresh is only asked for while the session's
                    // state name is "Ready", and entries are assumed to be BuddyPresenceTracker
                    // instances.
                    if (contact.getPresenceLevel() != 1) {
                        if (client.getStateName() != null && client.getStateName().equals("Ready")) {
                            contact.updatePresence(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaches every tracker from the watch list and location service, then empties both maps.
     * buddyList is left as it is, so a later ensureBuddyList returns true without fetching again
     * and getGroups refills from that list.
     */
    public synchronized void clear () {
        buddyListService.removeBLServiceListener(this);
        if (watchList != null) {
            if (contactsByKey != null && !contactsByKey.isEmpty()) {
                BuddyPresenceTracker tracker;
                Set entrySet = contactsByKey.entrySet();
                for (Iterator it = entrySet.iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    tracker = (BuddyPresenceTracker) entry.getValue();
                    if (watchList != null) {
                        watchList.removeStatusListener(tracker);
                        watchList.removeItem(tracker.getSTUser());
                    }
                    if (client.getLocationService() != null) {
                        client.getLocationService().removeWatchedUser(tracker.getSTUser());
                    }
                }
            }
            watchList.reset();
        }
        if (groupsByKey != null) {
            groupsByKey.clear();
        }
        if (contactsByKey != null) {
            contactsByKey.clear();
        }
    }

    private void logModification (final String type, final int result) {
        // A fresh attribute is built for each entry. It records device id, action, current group
        // count and result code, and is reset after logging.
        logAttribute = new PaneLogAttribute();
        logAttribute.appendPair(LogTags.DEVICE_PIN, this.client.getDeviceIdentificationString());
        logAttribute.appendPair(LogTags.EVENT, "BuddyListModification");
        if (type != null) {
            logAttribute.appendPair(LogTags.ACTION, type);
        }
        logAttribute.appendInt("GroupsSize", groupsByKey.size());
        logAttribute.appendInt(LogTags.RESULT, result);
        Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
        logAttribute.reset();
    }

    public void blRetrieveFailed (final BLEvent e) {
        Logger2.log(LogService.LEVEL_DEBUG, "BL RetrieveFailed: " + client.getLoginId());
        synchronized (retrieveLock) {
            if (e != null) {
                // Even on failure the event's list is used, or an empty BL, so ensureBuddyList
                // still reports a list.
                buddyList = e.getBL();
                if (buddyList == null) {
                    Logger2.log(LogService.LEVEL_DEBUG, "BL Set by BBIM: " + client.getLoginId());
                    buddyList = new BL();
                }
                e.setConsumed(true);

            }
            // Always wakes the retrieve wait in ensureBuddyList, even for a null event.
            retrieveLock.notify();
        }

    }

    public void blRetrieveSucceeded (final BLEvent e) {
        synchronized (retrieveLock) {
            buddyList = e.getBL();
            if (buddyList == null) {
                Logger2.log(LogService.LEVEL_DEBUG, "BL RetrieveSucceded; empty buddyList: " + client.getLoginId());
                // An empty BL stands in for a null list so callers can still iterate groups.
                buddyList = new BL();
            }
            e.setConsumed(true);
            retrieveLock.notify();
        }

    }

    public void blSetFailed (final BLEvent e) {
        Logger2.log(LogService.LEVEL_DEBUG, "BL SetFailed: " + client.getLoginId());
    }

    public void blSetSucceeded (final BLEvent e) {
        synchronized (retrieveLock) {
            Logger2.log(LogService.LEVEL_DEBUG, "BL SetSucceeded: " + client.getLoginId());
            // Set and update events notify the same lock, so they can also end ensureBuddyList's
            // retrieve wait.
            retrieveLock.notify();
        }
    }

    public void blUpdated (final BLEvent e) {
        synchronized (retrieveLock) {
            Logger2.log(LogService.LEVEL_DEBUG, "BL UpdateSucceeded: " + client.getLoginId());
            retrieveLock.notify();
        }
    }

    public void serviceAvailable (final BLEvent e) {
        synchronized (availableLock) {
            Logger2.log(LogService.LEVEL_DEBUG, "BL serviceAvailable: " + client.getLoginId());
            // Ends the first wait in ensureBuddyList.
            availableLock.notify();
        }
    }

    public void serviceUnavailable (final BLEvent e) {
        Logger2.log(LogService.LEVEL_DEBUG, "BL serviceUnavailable: " + client.getLoginId());
    }

    public synchronized void blOverflowed (final BLEvent e) {
        Logger2.log(LogService.LEVEL_DEBUG, "BL Overflowed: " + client.getLoginId());
    }
}
