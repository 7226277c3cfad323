/*
 * Keeps one session's Sametime buddy list: it fetches the BL from the buddy-list service, wraps
 * its groups as BuddyGroup records in a map keyed by group id, and keeps one UserStatusListener
 * per user, keyed by user id and added to the awareness watch list. Most editing methods first
 * call isEmpty, which blocks until the service answers and the list is retrieved, then fill the
 * group cache through getContacts before looking groups up. Adding, renaming or removing a group
 * uploads the whole list with setBuddyList. Most edits log their command with a numeric result
 * code, 0 on success.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.buddylist.BL;
import com.lotus.sametime.buddylist.BLEvent;
import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.BLService;
import com.lotus.sametime.buddylist.BLServiceListener;
import com.lotus.sametime.buddylist.BLUser;
import com.lotus.sametime.buddylist.PrivateGroup;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STPrivacyList;
import com.lotus.sametime.core.types.STUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.rim.ippp.chat.sametime.listeners.PrivacyUpdater;
import net.rim.ippp.chat.sametime.listeners.ResolveFetcher;
import net.rim.ippp.im.session.ContactIndex;
import net.rim.ippp.messaging.protocol.ContactRecord;
import net.rim.ippp.messaging.protocol.GroupRecord;
import net.rim.ippp.proxy.logging.LogAttributeKeys;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.protocol.im.service.sametime.ContactImpl;
import net.rim.protocol.im.service.sametime.GroupImpl;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Keeps the Sametime buddy list of a session and the watch list of its contacts.
 */

public class BuddyListManager implements ContactIndex, BLServiceListener {
  public BL buddyList;
  public BLService blService;
  /**
   * isEmpty waits on this until serviceAvailable notifies it.
   */
  private Object serviceLock = new Object();
  /**
   * isEmpty waits on this until a retrieve, set or update callback notifies it.
   */
  private Object retrieveLock = new Object();
  /**
   * Keyed by BuddyGroup.getGroupId; clearIndex sets it to null.
   */
  private Map<String, GroupImpl> groups;
  /**
   * Keyed by the user's STId string, as set in getOrCreateContact.
   */
  private Map<String, ContactImpl> contacts;
  private WatchList watchList;
  private STPrivacyList privacyList;
  private PaneLogAttribute logAttribute;
  /**
   * Read once from the session; when false, updateGroup ignores every public group, so none reach
   * the cache or the server.
   */
  private boolean publicGroupsEnabled;
  public SametimeConnection session;

  /**
   * Constructs a new <tt>BuddyListManager</tt> for the specified <tt>SametimeConnection</tt> and
   * <tt>BLService</tt>.
   * 
   */
  public BuddyListManager(SametimeConnection session, BLService service) {
    this.session = session;
    blService = service;
    groups = Collections.synchronizedMap(new HashMap());
    contacts = Collections.synchronizedMap(new HashMap());
    logAttribute = new PaneLogAttribute();
    this.publicGroupsEnabled = session.isPublicGroupsEnabled();
  }

  /**
   * Returns the groups of the buddy list, loading them first if none are cached.
   * 
   */
  public GroupRecord[] getContacts() {
    GroupRecord list[];
    if (buddyList != null) {
      synchronized (groups) {
        // Inside the lock, groups is the map just locked on, so this check never finds it null.
        if (groups == null) {
          groups = Collections.synchronizedMap(new HashMap());
        }

        // The cache is rebuilt only when empty; put and delete are both false, so groups are only
        // cached and nothing is uploaded.
        if (groups.isEmpty()) {
          Vector groupVector = buddyList.getblGroups();
          for (int i = 0; i < groupVector.size(); ++i) {
            BLGroup group = (BLGroup) groupVector.get(i);
            BuddyGroup buddyGroup = BuddyGroup.create(group, this);
            updateGroup(buddyGroup, false, false);
          }
        }

        // Returns a snapshot array, so later cache changes do not affect the caller's result.
        list = (GroupRecord[]) groups.values().toArray(new GroupRecord[0]);
      }
    } else {
      list = new GroupRecord[0];
    }
    return list;
  }

  /**
   * Adds a normal or a public group.
   * 
   */
  public int countByState(String group, boolean isPublic) {
    // Adds a group. The result is 100 when no list is available or no group can be made, 122 when
    // the id is already cached, and 121 when the group found is public while public groups are
    // disabled.
    String commandString = null;
    int errorCode = 0;
    // Called for its side effect of fetching the buddy list when it is not loaded yet; the result
    // is checked through buddyList just below.
    this.isEmpty();
    if (buddyList == null) {
      return 100;
    }

    if (groups.isEmpty()) {
      getContacts();
    }

    // This matches only the group-id key; findOrCreateGroup also matches BL groups by id or name,
    // ignoring case.
    if (groups.containsKey(group)) {
      errorCode = 122; // The group already exists.
      commandString = "AddGroup";
    } else {
      // With isPublic true and public groups disabled, findOrCreateGroup takes the private path,
      // so code 121 arises only when that path matches a BL group that is already public.
      BuddyGroup addGroup = findOrCreateGroup(group, isPublic);
      if (addGroup != null) {
        if (publicGroupsEnabled && addGroup.isPublic()) {
          commandString = "AddPublicGroup";
        } else if (publicGroupsEnabled == false && addGroup.isPublic()) {
          errorCode = 121;
          commandString = "AddPublicGroup";
        } else {
          commandString = "AddGroup";
        }
      } else {
        errorCode = 100;
        commandString = "AddGroup";
      }
    }

    logModification(commandString, errorCode);
    return errorCode;
  }

  /**
   * Removes the group with the specified ID.
   * 
   */
  public int countByJid(String id) {
    String commandString = null;
    int errorCode = 0;

    this.isEmpty();
    if (groups.isEmpty()) {
      getContacts();
    }

    BuddyGroup group = (BuddyGroup) groups.get(id);
    if (group != null) {
      // delete=true removes the group from the BL and from the cache, then uploads the list.
      updateGroup(group, false, true);
      commandString = "RemoveGroup";
    } else {
      commandString = "RemoveGroup";
      errorCode = 121;
    }
    logModification(commandString, errorCode);
    return errorCode;
  }

  /**
   * Renames the group with the specified ID.
   * 
   */
  public int countByPair(String groupID, String newName) {
    String commandString = null;
    int errorCode = 0;

    this.isEmpty();
    if (groups.isEmpty()) {
      getContacts();
    }

    BuddyGroup group = (BuddyGroup) groups.get(groupID);

    // Public groups cannot be renamed and give 121, the same code as an unknown id.
    if (group != null && !group.isPublic()) {
      group.clearContacts();
      group.setName(newName);
      // put=true adds the BLGroup to the list, replaces the cache entry under the same group id
      // and uploads the list.
      updateGroup(group, true, false);
      commandString = "RenameGroup";
    } else {
      errorCode = 121;
      commandString = "RenameGroup";
    }
    logModification(commandString, errorCode);
    return errorCode;
  }

  /**
   * Updates the privacy setting and the nickname of a contact.
   * 
   */
  public int countFiltered(String id, String nick, boolean favorite) {
    String commandString = "ContactUpdate";
    int errorCode = 0;
    this.isEmpty();
    if (buddyList == null) {
      return 100;
    }

    // The contacts map holds UserStatusListener values, so the cast only narrows the declared
    // ContactImpl type.
    UserStatusListener detached = (UserStatusListener) contacts.get(id);
    if (detached == null) {
      errorCode = 100;
    } else {
      // The privacy list is changed only when favorite is being turned on; turning it off leaves
      // privacy untouched.
      if (detached.isFavorite() != favorite) {
        if (favorite) {
          PrivacyUpdater pU = new PrivacyUpdater(session, detached.getUser());
          privacyList = pU.updatePrivacy(favorite);
          // When the updated list still does not show this user, the method logs and returns 0
          // without applying the nickname.
          if (privacyList != null && !privacyList.isSeenBy(detached.getUser())) {
            logModification(commandString, errorCode);
            return errorCode;
          }
        }
      }
      // A null nick gives 100 even when the privacy step ran.
      if (nick != null) {
        if (detached.getUser() instanceof BLUser) {
          ((BLUser) detached.getUser()).setNickName(nick);
          // Each private group removes and re-adds the contact after the nickname change. The
          // cache is then cleared, so the next getContacts rebuilds the groups from the BL.
          getContacts();
          Iterator iter = groups.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry pairs = (Map.Entry) iter.next();
            if (pairs.getValue() instanceof PrivateBuddyGroup) {
              ((BuddyGroup) pairs.getValue()).removeContact(detached);
              ((BuddyGroup) pairs.getValue()).addContact(detached);
            }
          }
          clearGroupCache();
        } else {
          errorCode = 100;
        }
      } else {
        errorCode = 100;
      }
    }
    logModification(commandString, errorCode);
    return errorCode;
  }

  /**
   * Updates the buddy list.
   * 
   */
  public synchronized void updateGroup(BuddyGroup group, boolean put, boolean delete) {
    // Every call clears the group's cached contacts. A null group, or a public group while public
    // groups are disabled, is ignored.
    if (group != null) {
      if (group.isPublic() && !publicGroupsEnabled) {
        return;
      }

      group.clearContacts();
      if (put) {
        this.buddyList.addGroup(group.getBLGroup());
        ((Map) this.groups).put(group.getGroupId(), group);
        // Uploads the buddy list to the server.
        blService.setBuddyList(this.buddyList);
      } else if (delete) {
        this.buddyList.removeGroup(group.getBLGroup());
        this.groups.remove(group.getGroupId());
        // Uploads the buddy list to the server.
        blService.setBuddyList(this.buddyList);
      } else if (!groups.containsKey(group.getGroupId())) {
        ((Map) this.groups).put(group.getGroupId(), group);
      }
    }
  }

  /**
   * Retrieves the status listener associated with a particular contact ID.
   * 
   */
  public UserStatusListener getContact(String id) {
    // Resolving an unknown id by lookup registers it as a contact under the resolved user's id, so
    // the get below looks it up by that id.
    STObject object = resolveObject(id);
    if (object instanceof STUser) {
      return (UserStatusListener) contacts.get(object.getId().getId());
    }
    return (UserStatusListener) contacts.get(id);
  }

  /**
   * Removes the contact with the specified ID from all groups.
   * 
   */
  public int countByGroup(String id) {
    // Removes a contact from every group. detachContact drops it from the contacts map and the
    // watch list first; an id that resolves to no known contact gives 110.
    String commandString = null;
    int errorCode = 0;

    this.isEmpty();
    if (groups.isEmpty()) {
      getContacts();
    }

    UserStatusListener contact = detachContact(id);
    if (contact == null) {
      errorCode = 110;
      commandString = "RemoveContact";
    } else {
      Iterator iter = groups.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry pairs = (Map.Entry) iter.next();
        ((BuddyGroup) pairs.getValue()).removeContact(contact);
      }
      commandString = "RemoveContactAll";
    }
    logModification(commandString, errorCode);
    return errorCode;
  }

  /**
   * Removes a contact from a group, and from presence when no other group holds it.
   * 
   */
  public int countByRoster(String group, String id) {
    if (group == null) {
      // With no group named, the contact is removed from all groups.
      return countByGroup(id);
    }

    this.isEmpty();
    if (groups.isEmpty()) {
      getContacts();
    }

    BuddyGroup originGroup = (BuddyGroup) groups.get(group);
    if (originGroup != null && !originGroup.isPublic()) {

      // Counts the groups holding the id. When at most one does, the contact also leaves presence;
      // for example, a contact in Friends and Work that is removed from Friends gives a count of 2
      // and stays watched.
      int count = 0;
      Iterator iter = groups.entrySet().iterator();

      while (iter.hasNext()) {
        Map.Entry pairs = (Map.Entry) iter.next();
        if (((BuddyGroup) pairs.getValue()).hasContactId(id)) {
          count++;
        }
      }

      // Read before detachContact, which removes the entry from the map.
      UserStatusListener contact = (UserStatusListener) contacts.get(id);
      if (count <= 1) {
        detachContact(id);
      }

      if (contact != null) {
        logModification("RemoveContactGroup", 0);
        // Returns 0 when the origin group reports a removal and 100 otherwise; an unknown or
        // public origin group gives 121 without logging.
        return originGroup.removeContact(contact) ? 0 : 100;
      }
      return 100;
    }
    return 121;
  }

  /**
   * Adds a contact to the buddy list.
   * 
   */
  public ContactRecord findContact(String group, String id) {
    // Does nothing and returns null unless the buddy list is loaded.
    if (this.isEmpty()) {
      if (buddyList == null) {
        return null;
      }

      // For a user, resolving registers the contact under the resolved user id, which is why the
      // lookup below uses object.getId().getId() rather than id.
      STObject object = resolveObject(id);
      if (!(object instanceof STUser)) {
        return null;
      }

      String commandString = null;
      int errorCode = 0;

      // Contacts go only into private groups; a null group name becomes "New Group".
      BuddyGroup addTo = findOrCreateGroup(group, false);

      if (addTo != null && !addTo.isPublic()) {
        UserStatusListener status = (UserStatusListener) (contacts.get(object.getId().getId()));
        // Returns the contact's status listener as the ContactRecord on success; any failure
        // returns null after logging code 100.
        if (status != null && addTo.addContact(status)) {
          commandString = "AddContact";
          logModification(commandString, errorCode);
          return status;
        } else {
          errorCode = 100;
        }
      } else {
        errorCode = 100;
      }

      commandString = "AddContact";
      logModification(commandString, errorCode);
    }
    return null;
  }

  /**
   * Retrieves the contact associated with the STUser.
   * 
   */
  public synchronized UserStatusListener getContactForUser(STUser user) {
    return getOrCreateContact(user);
  }

  /**
   * Resolves the contact and checks whether it is known.
   * 
   */
  public int countByDomain(String id) {
    // Returns 0 only when id itself is a contacts key after resolving. A name that resolves to a
    // user with a different id is stored under that id and still gives 100.
    int errorCode = 100;
    resolveObject(id);
    if (contacts.containsKey(id)) {
      errorCode = 0;
    }
    return errorCode;
  }

  /**
   * Moves a contact to a different group.
   * 
   */
  public int countMatching(String originGroup, String targetGroupID, String id) {
    int errorCode;
    this.isEmpty();
    if (groups.isEmpty()) {
      getContacts();
    }

    // The contact is looked up by the raw id, so a name that resolves to a user with a different
    // id gives 100.
    resolveObject(id);
    ContactRecord user = (ContactRecord) contacts.get(id);
    BuddyGroup origin = (BuddyGroup) groups.get(originGroup);
    BuddyGroup target = (BuddyGroup) groups.get(targetGroupID);
    if (origin == null || target == null || user == null) {
      errorCode = 100;
      logModification("MoveContact", errorCode);
    } else {
      if (target.isPublic()) {
        errorCode = 121;
        logModification("MoveContact", 100);
      } else {
        // From a public origin the contact is only added to the target and stays in the origin.
        if (!origin.isPublic()) {
          origin.removeContact(user);
        }

        target.addContact(user);
        errorCode = 0;
      }
    }
    return errorCode;
  }

  /**
   * Resolves an object from an ID.
   * 
   */
  public synchronized STObject resolveObject(String id) {
    // Tries, in order: a known contact, the session's own user by user name or login id, then a
    // name lookup. Both of the last two register an STUser as a contact.
    if (id == null) {
      return null;
    }

    STObject object = null;

    if (contacts != null && contacts.containsKey(id)) {
      object = ((UserStatusListener) contacts.get(id)).getUser();
    } else if (id.equals(session.userName) || id.equals(session.getLoginId())) {
      getOrCreateContact(session.getMyUser());

      object = session.getMyUser();
    } else {
      ResolveFetcher lookup = new ResolveFetcher(session.getLookupService());

      // Uses lookup to resolve the name.
      object = lookup.resolveName(id);

      if (object instanceof STUser) {
        getOrCreateContact((STUser) object);
      }
    }
    return object;
  }

  public synchronized STObject findGroupObject(String id) {
    STObject object = null;

    // Returns the lookup result only when it is an STGroup, otherwise null.
    ResolveFetcher lookup = new ResolveFetcher(session.getLookupService());
    // Uses Lookup to resolve the name.
    object = lookup.resolveName(id);

    if (object instanceof STGroup) {
      return object;
    }
    return null;
  }

  /**
   * Finds all contacts that match the group ID.
   * 
   */
  public ContactRecord[] findContacts(String id) {
    this.getContacts();
    // Returns null when the group id is still not cached after loading.
    BuddyGroup resolved = (BuddyGroup) groups.get(id);
    if (resolved == null) {
      this.getContacts();
      resolved = (BuddyGroup) groups.get(id);
    }
    ContactRecord[] contactRecords = null;

    if (resolved != null) {
      contactRecords = resolved.getContactRecords();

    }

    return contactRecords;
  }

  /**
   * Finds the specified group and creates the group if the group is not found.
   * 
   */
  private BuddyGroup findOrCreateGroup(String id, boolean publicGroup) {
    BuddyGroup found = null;

    // Makes sure the buddy list is loaded before buddyList.getblGroups is read below.
    this.isEmpty();
    if (id == null) {
      id = "New Group";
    }

    found = (BuddyGroup) groups.get(id);

    if (found == null) {
      // A public group is found only through the lookup service; when nothing is found, null is
      // returned and no private group is made.
      if (publicGroup && publicGroupsEnabled) {
        STObject groupObject = this.findGroupObject(id);
        if (groupObject != null) {
          found = BuddyGroup.create(groupObject, this);
          updateGroup(found, true, false);
        }
      } else {
        BLGroup group;
        Vector groupVector = new Vector();
        groupVector = buddyList.getblGroups();

        if (groupVector != null) {
          Iterator iterator = groupVector.iterator();
          while (iterator.hasNext()) {
            group = (BLGroup) iterator.next();

            // Matches on id or name, ignoring case; for example, id "work" wraps a BL group named
            // "Work" and uploads the list.
            if ((group.getBLId()).equalsIgnoreCase(id) || (group.getName()).equalsIgnoreCase(id)) {
              found = BuddyGroup.create(group, this);
              updateGroup(found, true, false);
              break;
            }
          }
        }

        if (found == null) {
          // The new private group uses the requested string as its id, name and description, with
          // an empty user vector.
          found = BuddyGroup.create(new PrivateGroup(id, id, id, true, new Vector()), this);
          updateGroup(found, true, false);
        }
      }
    }

    return found;
  }

  /**
   * Returns true if the buddy list image is retrieved successfully.
   * 
   */
  public synchronized boolean isEmpty() {
    // Queries the server for a buddy list and waits for the answer.
    if ((buddyList == null) && (blService != null)) {
      // Registers as listener, waits up to timeoutMillis for serviceAvailable, requests the list,
      // and waits up to timeoutMillis again for a retrieve callback. An interrupted wait is
      // ignored and the next step goes ahead. Removing the listener afterwards means later BL
      // events no longer reach this manager.
      ProxyLog.logAtLevel(4, "BL service started: " + session.getLoginId());
      // Registers the IBLServiceListener with the BL service.
      blService.addBLServiceListener(this);
      synchronized (serviceLock) {
        try {
          serviceLock.wait(SametimeConnection2.timeoutMillis);
        } catch (InterruptedException ie) {}
      }
      /* Causes the get to happen */
      blService.getBuddyList();
      synchronized (retrieveLock) {
        try {
          retrieveLock.wait(SametimeConnection2.timeoutMillis);
        } catch (InterruptedException ie) {}
      }
      blService.removeBLServiceListener(this);
    }
    return (buddyList != null);
  }

  /**
   * Handles BLRetrieveFailed events.
   * 
   */
  public void blRetrieveFailed(BLEvent event) {
    ProxyLog.logAtLevel(4, "BL RetrieveFailed: " + session.getLoginId());
    synchronized (retrieveLock) {
      if (event != null) {
        // Even a failed retrieve takes the event's BL when present. Otherwise an empty BL is
        // created and uploaded, so buddyList is non-null afterwards and isEmpty returns true.
        buddyList = event.getBL();
        if (buddyList == null) {
          ProxyLog.logAtLevel(4, "BL Set by BBIM: " + session.getLoginId());
          buddyList = new BL();
          blService.setBuddyList(buddyList);
        }
        event.setConsumed(true);
      }
      // Notifies even for a null event, so the waiting isEmpty call is released.
      retrieveLock.notify();
    }
  }

  /**
   * Handles BLRetrieveSucceeded events.
   * 
   */
  public void blRetrieveSucceeded(BLEvent event) {
    synchronized (retrieveLock) {
      buddyList = event.getBL();
      if (buddyList == null) {
        ProxyLog.logAtLevel(4, "BL RetrieveSucceded; empty buddyList: " + session.getLoginId());
        buddyList = new BL();
        blService.setBuddyList(buddyList);
      }
      event.setConsumed(true);
      retrieveLock.notify();
    }
  }

  /**
   * Handles BLSetFailed events.
   * 
   */
  public void blSetFailed(BLEvent event) {
    ProxyLog.logAtLevel(4, "BL SetFailed: " + session.getLoginId());
  }

  /**
   * Handles BLSetSucceeded events.
   * 
   */
  public void blSetSucceeded(BLEvent event) {
    synchronized (retrieveLock) {
      ProxyLog.logAtLevel(4, "BL SetSucceeded: " + session.getLoginId());
      // Like the retrieve callbacks, this notifies retrieveLock, so it also ends an isEmpty wait
      // in progress.
      retrieveLock.notify();
    }
  }

  /**
   * Handles BLUpdated events.
   * 
   */
  public void blUpdated(BLEvent event) {
    synchronized (retrieveLock) {
      ProxyLog.logAtLevel(4, "BL UpdateSucceeded: " + session.getLoginId());
      retrieveLock.notify();
    }
  }

  /**
   * Handles BLServiceAvailable events.
   * 
   */
  public void serviceAvailable(BLEvent event) {
    synchronized (serviceLock) {
      ProxyLog.logAtLevel(4, "BL serviceAvailable: " + session.getLoginId());
      serviceLock.notify();
    }
  }

  /**
   * Handles ServiceUnavailable events.
   * 
   */
  public void serviceUnavailable(BLEvent event) {
    ProxyLog.logAtLevel(4, "BL serviceUnavailable: " + session.getLoginId());
  }

  public synchronized void blOverflowed(BLEvent event) {
    ProxyLog.logAtLevel(4, "BL Overflowed: " + session.getLoginId());
  }

  /**
   * Removes the buddy list information and the watch list.
   * 
   */
  public synchronized void clearIndex() {
    // Afterwards groups and contacts are null. getOrCreateContact recreates contacts (as a
    // Hashtable) and the watch list on demand, but groups is not recreated.
    blService.removeBLServiceListener(this);
    if (watchList != null) {
      watchList.reset();
    }

    watchList = null;

    if (groups != null) {
      groups.clear();
    }

    groups = null;

    if (contacts != null) {
      contacts.clear();
    }

    contacts = null;
  }

  /**
   * Creates a status listener and adds it to the watchlist.
   * 
   */
  public UserStatusListener getOrCreateContact(STUser user) {
    UserStatusListener contact;
    synchronized (this) {
      // Only the lazy creation is synchronized here; the containsKey and put below run outside the
      // lock.
      if (contacts == null) {
        contacts = new Hashtable();
      }
      if (watchList == null) {
        watchList = session.getAwarenessService().createWatchList();
      }
    }

    String idString = user.getId().getId();

    // Creates one listener per user id, so a user is added to the watch list at most once; repeat
    // calls return the existing listener.
    if (contacts.containsKey(idString) == false) {
      contact = new UserStatusListener(session.getAwarenessService(), user, session.getResponder());
      ((Map) contacts).put(idString, contact);
      // Users are added to the watch list only when the session gives one.
      if (watchList != null) {
        watchList.addItem(user);
        watchList.addStatusListener(contact);
      }
    } else {
      contact = (UserStatusListener) contacts.get(idString);
    }
    return contact;
  }

  /**
   * Removes a contact from the contact list ID and removes the contact from the watch list.
   * 
   */
  public UserStatusListener detachContact(String id) {
    UserStatusListener contact = null;
    STObject object = resolveObject(id);
    if (object == null || (contacts == null)) {
      return null;
    } else {
      // Removed under the resolved user id. The listener is taken off the watch list before the
      // user item is removed.
      contact = (UserStatusListener) contacts.remove(object.getId().getId());

      if (watchList != null) {
        watchList.removeStatusListener(contact);
        watchList.removeItem(object);
      }
    }

    return contact;
  }

  /**
   * Logs the attributes of a buddy list modification.
   */
  private void logModification(String commandString, int errorCode) {
    // Reads both map sizes, so it needs groups and contacts non-null, as they are until clearIndex
    // runs.
    logAttribute = new PaneLogAttribute();
    logAttribute.add(LogAttributeKeys.IDENTITY, session.getLogIdentity());
    logAttribute.add(LogAttributeKeys.EVENT_TYPE, "BuddyListModification");
    if (commandString != null) {
      logAttribute.add(LogAttributeKeys.COMMAND, commandString);
    }
    logAttribute.append("GroupsSize", groups.size());
    logAttribute.append("ContactsSize", contacts.size());
    logAttribute.add(LogAttributeKeys.RESULT_CODE, errorCode);
    ProxyLog.logAttributes(4, logAttribute);
    logAttribute.reset();
  }

  /**
   *  Clears the cached group data.
   */
  public void clearGroupCache() {
    // Only empties the cache; the next getContacts rebuilds it from the BL.
    if (groups != null) {
      groups.clear();
    }
  }

  public void refreshContacts() {

    // Calls refreshStatus(true) on every known contact's listener.
    Iterator iterator = contacts.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry pairs = (Map.Entry) iterator.next();
      ((UserStatusListener) pairs.getValue()).refreshStatus(true);
    }

  }
} // end of BuddyListManager
