/*
 * Adapts a Sametime buddy list service to the AccountStore interface. Each list operation first
 * runs ensureLoaded, which blocks until the service reports it is available and delivers the list.
 * The operation then edits PrivateGroup entries of the shared BL object and pushes the whole list
 * back with setBuddyList. User ids become STUser objects through resolveUser, which caches lookups
 * per id, and item methods wrap users in UserStatusWatcher objects bound to the session's
 * awareness service and error responder. Group-level methods return int status codes, with 0 on
 * success.
 */
package net.rim.ippp.chat;

import com.lotus.sametime.buddylist.BL;
import com.lotus.sametime.buddylist.BLEvent;
import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.BLService;
import com.lotus.sametime.buddylist.BLServiceListener;
import com.lotus.sametime.buddylist.BLUser;
import com.lotus.sametime.buddylist.PrivateGroup;
import com.lotus.sametime.buddylist.STBLUser;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.BaseSetting;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;
import net.rim.ippp.chat.listeners.UserResolver;
import net.rim.ippp.a.b.g.w.messaging.AccountStore;

public class BuddyListManager implements AccountStore, BLServiceListener {

    public ImSession session;
    /**
     * Set by blRetrieveSucceeded; null until a list has been retrieved, and the methods treat null
     * as having no list to work on.
     */
    public BL buddyList;
    public BLService service;
    /**
     * Ids recorded by countPending and emptied by flush.
     */
    public Vector pendingUserIds;

    /**
     * serviceLock is notified by serviceAvailable, and listLock by the retrieve, set and update
     * callbacks; ensureLoaded waits on each of them in turn.
     */
    private Object serviceLock = new Object();
    private Object listLock = new Object();
    /**
     * Maps a unique id to the STObject resolveUser found for it; dispose sets it to null.
     */
    private Hashtable userCache;


    public BuddyListManager(ImSession session, BLService service) {

        this.session = session;
        this.service = service;
        pendingUserIds = new Vector();
        userCache = new Hashtable();

    }


    /**
     * Creates one BuddyGroup per PrivateGroup, keyed by the group's BL id, with its name as the
     * value; the vector is empty if no list could be loaded.
     */
    public Vector listNames() {

        Vector toReturn = new Vector();
        ensureLoaded();
        if (buddyList != null) {
            Vector list = buddyList.getblGroups();

            for (int i = 0; i < list.size(); i++) {
                BLGroup g = (BLGroup) list.get(i);
                if (g instanceof PrivateGroup) {
                    toReturn.add(new BuddyGroup(session, g.getBLId(), g.getName()));
                }
            }
        }
        return toReturn;
    }


    /**
     * Adds a new PrivateGroup named owner unless one already matches owner by id or name. Returns
     * 100 when no list is loaded, 122 when a match exists, and 0 after adding the group and
     * pushing the list.
     */
    public int countUnread(String owner) {

        ensureLoaded();
        if (buddyList == null)
            return 100;

        Vector list = buddyList.getblGroups();
        for (int i = 0; i < list.size(); i++) {
            BLGroup g = (BLGroup) list.get(i);
            if (g != null && g instanceof PrivateGroup)
                if (g.getBLId().equals(owner) || g.getName().equals(owner))
                    return 122;
        }

        PrivateGroup group = new PrivateGroup(owner, owner, owner, true, new Vector());
        if (group != null) {
            buddyList.addGroup(group);
            service.setBuddyList(buddyList);
            return 0;
        }
        return 100;
    }


    /**
     * Removes the PrivateGroup matching uniqueId by id or name without ever creating one. Returns
     * 121 when nothing matches, 100 with no list, and 0 after the removal is pushed.
     */
    public int countRead(String uniqueId) {

        ensureLoaded();
        if (buddyList == null)
            return 100;


        PrivateGroup group = findOrCreateGroup(uniqueId, false);

        if (group == null)
            return 121;
        buddyList.removeGroup(group);
        service.setBuddyList(buddyList);
        return 0;
    }


    /**
     * Renames group From to to by replacing it with a new PrivateGroup whose id, name and third
     * field are all to. Returns 121 if From matches no group.
     */
    public int countInFolder(String From, String to) {

        ensureLoaded();
        if (buddyList == null)
            return 100;

        PrivateGroup group = findOrCreateGroup(From, false);

        if (group == null)
            return 121;

        Vector v = group.getUsersInGroup();
        // The replacement is built from the old group's user vector, so the members stay in the
        // renamed group.
        PrivateGroup g = new PrivateGroup(to, to, to, false, v);
        buddyList.removeGroup(group);
        buddyList.addGroup(g);
        service.setBuddyList(buddyList);
        return 0;
    }


    /**
     * Sets the nickname on the user's entry in the first PrivateGroup that contains it, matched by
     * id, and pushes the list. Returns 110 if the id does not resolve to an STUser, and 100 if no
     * group contains the user.
     */
    public int countReadInFolder(String uniqueId, String nickname) {

        ensureLoaded();

        if (buddyList == null)
            return 100;

        // Try to resolve user id into user object
        STObject user = resolveUser(uniqueId);
        if (!(user instanceof STUser))
            return 110;

        Vector users;
        Vector v = buddyList.getblGroups();
        for (int i = 0; i < v.size(); i++) {
            BLGroup gr = (BLGroup) v.elementAt(i);
            if (gr instanceof PrivateGroup) {
                PrivateGroup group = (PrivateGroup) gr;
                users = group.getUsersInGroup();
                for (int j = 0; j < users.size(); j++) {
                    BLUser bu = (BLUser) users.elementAt(j);
                    if (bu.getId().equals(user.getId())) {
                        bu.setNickName(nickname);

                        // The entry and its group are added back to the list before the whole list
                        // is sent to the service.
                        group.addUser(bu);
                        buddyList.addGroup(group);
                        service.setBuddyList(buddyList);
                        return 0;
                    }
                }
            }
        }
        return 100;
    }


    /**
     * Removes the user from the first PrivateGroup that contains it. Returns 110, 100 or 0 under
     * the same conditions as countReadInFolder.
     */
    public int countDeleted(String uniqueId) {

        ensureLoaded();

        if (buddyList == null)
            return 100;

        // Try to resolve user id into user object
        STObject user = resolveUser(uniqueId);
        if (!(user instanceof STUser))
            return 110;

        // The id is dropped only after resolveUser has run, so this call still uses the cached
        // user and later calls look it up again.
        if (userCache != null)
            userCache.remove(uniqueId);

        Vector users;
        Vector v = buddyList.getblGroups();
        for (int i = 0; i < v.size(); i++) {
            BLGroup gr = (BLGroup) v.elementAt(i);
            if (gr instanceof PrivateGroup) {
                PrivateGroup group = (PrivateGroup) gr;
                users = group.getUsersInGroup();
                for (int j = 0; j < users.size(); j++) {
                    BLUser bu = (BLUser) users.elementAt(j);
                    if (bu.getId().equals(user.getId())) {
                        group.removeUser(bu);
                        buddyList.addGroup(group);
                        service.setBuddyList(buddyList);
                        return 0;
                    }
                }
            }
        }

        return 100;
    }


    /**
     * Like countDeleted, but searches only the group whose BL id equals ownerId, while a null
     * ownerId searches every group. Example: countByOwner("g1", "u") removes u only from g1 and
     * returns 100 if u is only in other groups.
     */
    public int countByOwner(String ownerId, String uniqueId) {

        if (ownerId == null)
            return countDeleted(uniqueId);

        ensureLoaded();

        if (buddyList == null)
            return 100;

        // Try to resolve user id into user object
        STObject user = resolveUser(uniqueId);
        if (!(user instanceof STUser))
            return 110;

        if (userCache != null)
            userCache.remove(uniqueId);

        Vector users;
        Vector v = buddyList.getblGroups();
        for (int i = 0; i < v.size(); i++) {
            BLGroup group = (BLGroup) v.elementAt(i);
            if (group instanceof PrivateGroup) {
                PrivateGroup ok = (PrivateGroup) group;
                if (ok != null && ok.getBLId().equals(ownerId)) {
                    users = ok.getUsersInGroup();
                    for (int j = 0; j < users.size(); j++) {
                        BLUser bu = (BLUser) users.elementAt(j);
                        if (bu.getId().equals(user.getId())) {
                            ok.removeUser(bu);
                            buddyList.addGroup(ok);
                            service.setBuddyList(buddyList);
                            return 0;
                        }
                    }
                }
            }
        }

        return 100;
    }


    /**
     * Two calls with the same id return 100 and then 0, until flush empties the vector.
     */
    public int countPending(String owner) {

        if (pendingUserIds.contains(owner))
            return 0;
        pendingUserIds.addElement(owner);
        return 100;
    }


    /**
     * Adds the resolved user to the PrivateGroup whose BL id equals owner and returns a watcher
     * for the user. When no group matches, a group named owner is found or created. Returns null
     * if the id does not resolve to an STUser or no list can be loaded.
     */
    public BaseSetting findItem(String owner, String uniqueId) {

        BaseSetting toReturn = null;

        // Try to resolve user id into user object
        STObject user = resolveUser(uniqueId);
        if (!(user instanceof STUser))
            return null;

        STUser stUser = (STUser) user;
        // Copies id, name, description and nickname from the resolved user into the form the buddy
        // list stores.
        BLUser blUser = new STBLUser(stUser.getId(), stUser.getName(), stUser.getDesc(), stUser.getNickName());

        // No ensureLoaded call comes first, so with a null list the loop is skipped and
        // findOrCreateGroup triggers the load.
        if (buddyList != null) {
            Vector v = buddyList.getblGroups();
            for (int i = 0; i < v.size(); i++) {
                BLGroup group = (BLGroup) v.elementAt(i);
                if (group instanceof PrivateGroup) {
                    PrivateGroup pg = (PrivateGroup) group;
                    if (pg.getBLId().equals(owner)) {
                        pg.addUser(blUser);
                        buddyList.addGroup(pg);
                        service.setBuddyList(buddyList);
                        return new UserStatusWatcher(stUser.getId().getId(), session.getAwarenessService(), stUser, session.getErrorResponder());
                    }
                }
            }
        }

        PrivateGroup group = findOrCreateGroup(owner, true);
        if (buddyList != null && group != null) {
            group.addUser(blUser);
            buddyList.addGroup(group);
            service.setBuddyList(buddyList);
            return new UserStatusWatcher(stUser.getId().getId(), session.getAwarenessService(), stUser, session.getErrorResponder());
        }


        return toReturn;
    }


    /**
     * Wraps the user in a watcher keyed by its id string, without touching the buddy list.
     */
    public synchronized UserStatusWatcher toBuddyItem(STUser user) {

        return new UserStatusWatcher(user.getId().getId(),
                                     session.getAwarenessService(),
                                     user, session.getErrorResponder());
    }


    /**
     * Moves the user from group from to group to in one pass over the PrivateGroups, pushing the
     * list after each change. Returns a watcher on success, or null if the id does not resolve to
     * an STUser.
     */
    public BaseSetting addItem(String from, String to, String id) {

        boolean removed = false;
        boolean added = false;
        boolean complete = false;
        UserStatusWatcher watcher = null;

        ensureLoaded();

        // Try to resolve user id into user object
        STObject user = resolveUser(id);
        if (!(user instanceof STUser))
            return null;

        STUser stUser = (STUser) user;
        BLUser blUser = new STBLUser(stUser.getId(), stUser.getName(), stUser.getDesc(), stUser.getNickName());

        if (buddyList != null) {
            Vector v = buddyList.getblGroups();
            for (int i = 0; i < v.size(); i++) {
                BLGroup group = (BLGroup) v.get(i);
                if (group instanceof PrivateGroup) {
                    PrivateGroup pg = (PrivateGroup) group;
                    if (pg.getBLId().equals(from)) {
                        pg.removeUser(blUser);
                        buddyList.addGroup(pg);
                        service.setBuddyList(buddyList);
                        removed = true;
                    }
                    if (pg.getBLId().equals(to)) {
                        pg.addUser(blUser);
                        buddyList.addGroup(pg);
                        service.setBuddyList(buddyList);
                        added = true;
                    }
                    // Stops once both the removal and the addition have happened; with groups
                    // [from, other, to] the loop ends at index 2.
                    if (removed && added) {
                        complete = true;
                        break;
                    }
                }
            }
        }

        // Runs whenever the loop did not complete both steps, including when only to matched. It
        // finds or creates a group named to and adds the user to it.
        if (!complete) {
            PrivateGroup group = findOrCreateGroup(to, true);
            if (buddyList != null && group != null) {
                group.addUser(blUser);
                buddyList.addGroup(group);
                service.setBuddyList(buddyList);
                complete = true;
            }
        }

        if (complete) {
            watcher = new UserStatusWatcher(stUser.getId().getId(),
                                      session.getAwarenessService(),
                                      stUser, session.getErrorResponder());
        }

        return watcher;
    }

    /**
     * Returns the first PrivateGroup whose BL id or name equals name. When none matches and create
     * is true, a group with name as id, name and third field is added and the list pushed. Returns
     * null when no list is loaded, or when nothing matches and create is false.
     */
    public PrivateGroup findOrCreateGroup(String name, boolean create) {

        ensureLoaded();
        if (buddyList == null)
            return null;

        Vector v = buddyList.getblGroups();
        PrivateGroup toReturn = null;

        for (int i = 0; i < v.size(); i++) {
            BLGroup group = (BLGroup) v.get(i);
            // Only a PrivateGroup matches, by id or by name.
            if ((group.getBLId().equals(name) || group.getName().equals(name)) &&
                    group instanceof PrivateGroup) {
                toReturn = (PrivateGroup) group;
                break;
            }
        }


        if (buddyList != null && toReturn == null && create) {
            toReturn = new PrivateGroup(name, name, name, true, new Vector());
            buddyList.addGroup(toReturn);
            service.setBuddyList(buddyList);
        }

        return toReturn;
    }


    public synchronized void flush() {

        pendingUserIds.clear();
    }

    /**
     * Checks the cache, then the session's own user name or value, which returns the session user
     * without caching it. Failing both, the id is looked up through the session's lookup service,
     * and a non-null result is cached.
     */
    public synchronized STObject resolveUser(String uniqueId) {

        if (userCache != null && userCache.containsKey(uniqueId))
            return (STObject) userCache.get(uniqueId);

        if (uniqueId.equals(session.userName) || uniqueId.equals(session.getValue()))
            return session.getUser();

        STObject user = new UserResolver(session.getLookupService()).resolve(uniqueId);
        if (user != null)
            userCache.put(uniqueId, user);
        return user;
    }

    /**
     * Builds one UserStatusWatcher per member of the PrivateGroup matching owner, or an empty
     * array when no group matches; it never creates a group.
     */
    public BaseSetting[] findItems(String owner) {

        BaseSetting[] items = null;
        Vector users;

        PrivateGroup g = findOrCreateGroup(owner, false);

        if (g != null) {

            users = g.getUsersInGroup();
            items = new BaseSetting[users.size()];

            STUser user;
            for (int j = 0; j < users.size(); j++) {
                user = (STUser) users.elementAt(j);
                items[j] =
                         new UserStatusWatcher(user.getId().getId(),
                                 session.getAwarenessService(),
                                 user, session.getErrorResponder());
            }
        } else
            items = new BaseSetting[0];
        return items;
    }

    /**
     * Returns a BuddyGroup for the PrivateGroup matching name, creating that group if absent, with
     * a null name becoming "New Group". Returns null when no list can be loaded.
     */
    public ValueGroup getGroup(String name) {

        BuddyGroup g = null;
        ensureLoaded();

        if (name == null)
            name = "New Group";

        if (buddyList != null) {
            PrivateGroup group = findOrCreateGroup(name, true);
            if (buddyList != null && group == null) {

                group = new PrivateGroup(name, name, name, true, new Vector());
                buddyList.addGroup(group);
                service.setBuddyList(buddyList);
                g = new BuddyGroup(session, group.getBLId(), group.getName());

            } else
                g = new BuddyGroup(session, group.getBLId(), group.getName());
        }
        return g;
    }

    /**
     * Does nothing once a list is loaded. Otherwise it registers as listener and waits up to
     * loginTimeout for serviceAvailable, then requests the list and waits up to loginTimeout again
     * for a list callback before unregistering. Interrupts end a wait early and are ignored; if no
     * list arrived, buddyList stays null and the next call tries again.
     */
    public void ensureLoaded() {

        if (buddyList == null && service != null) {
            service.addBLServiceListener(this);
            synchronized (serviceLock) {
                try {
                    serviceLock.wait(SametimeServerConnector.loginTimeout);
                } catch (InterruptedException ie) {
                }
            }
            // The list arrives asynchronously through blRetrieveSucceeded, which notifies
            // listLock.
            service.getBuddyList();
            synchronized (listLock) {
                try {
                    // BLRetrieveSucceeded
                    listLock.wait(SametimeServerConnector.loginTimeout);
                } catch (InterruptedException ie) {
                }
            }
            service.removeBLServiceListener(this);
        }
    }

    public void blRetrieveFailed(BLEvent evt) {

        LogUtil.logMessage(4,
                 "BL RetrieveFailed: " + session.getValue());
    }

    /**
     * Stores the retrieved list under listLock and wakes ensureLoaded. A null list is replaced by
     * an empty BL, which is pushed back to the service so later edits have a list to change.
     */
    public void blRetrieveSucceeded(BLEvent evt) {

        synchronized (listLock) {
            buddyList = evt.getBL();
            if (buddyList == null) {
                LogUtil.logMessage(4,
                         "BL RetrieveSucceded; empty buddyList: " + session.getValue());
                buddyList = new BL();
                service.setBuddyList(buddyList);
            }
            evt.setConsumed(true);
            LogUtil.logMessage(4,
                     "BL RetrieveSucceded: " + session.getValue());
            listLock.notify();
        }
    }

    public void blSetFailed(BLEvent evt) {

        LogUtil.logMessage(4,
                 "BL SetFailed: " + session.getValue());
    }

    /**
     * Set and update callbacks notify listLock too, so they can also end the second wait in
     * ensureLoaded.
     */
    public void blSetSucceeded(BLEvent evt) {

        synchronized (listLock) {
            LogUtil.logMessage(4,
                     "BL SetSucceeded: " + session.getValue());
            listLock.notify();
        }
    }

    public void blUpdated(BLEvent evt) {

        synchronized (listLock) {
            LogUtil.logMessage(4,
                     "BL UpdateSucceeded: " + session.getValue());
            listLock.notify();
        }
    }

    public void serviceAvailable(BLEvent evt) {

        synchronized (serviceLock) {
            LogUtil.logMessage(4,
                     "BL serviceAvailabled: " + session.getValue());
            serviceLock.notify();
        }
    }

    public void serviceUnavailable(BLEvent evt) {

        LogUtil.logMessage(4,
                 "BL serviceUnavailable: " + session.getValue());
    }

    public synchronized void blOverflowed(BLEvent evt) {

        LogUtil.logMessage(4,
                 "BL Overflowed: " + session.getValue());
    }

    /**
     * Unregisters the listener and discards the user cache; countDeleted and countByOwner check
     * the now-null field before removing from it.
     */
    public synchronized void dispose() {

        service.removeBLServiceListener(this);
        if (userCache != null)
            userCache.clear();
        userCache = null;
    }
}
