package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.PublicGroup;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.device.im.packet.Attribute2;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.listeners.GroupContentQuery;
import net.rim.shared.service.log.LogService;

/**
 * A read-only public group whose members are queried from the server
 */
class PublicGroupList extends SametimeBuddyGroup {
	/**
	 * True while the etag is being computed; all members are returned then.
	 */
	boolean resolving;

	protected PublicGroupList(BLGroup definition, BuddyListController session) {
		super(definition, session);
		resolving = false;
		// Always consider the view of public groups modified
		setModified(true);
	}

	public static BLGroup lookupGroup(String groupId) {
		return null;
	}

	@Override
	public BuddyPresenceTracker addNewContact(String id) {
		// no new contacts can be added
		return null;
	}

	/**
	 * Contacts cannot be added to a public group
	 * @param contact
	 * @return always 0
	 */
	@Override
	public int addContact(BuddyPresenceTracker contact) {
		// no new contacts can be added
		return 0;
	}

	/**
	 * Contacts are not looked up in a public group
	 * @param id Item id
	 * @return always null
	 */
	@Override
	public BuddyPresenceTracker findContact(String id) {
		return null;
	}

	/**
	 * Sets resolving so getEntries returns every member while the etag is built, not only the
	 * available ones.
	 */
	@Override
	protected String computeEtag() {
		resolving = true;
		String etag = super.computeEtag();
		resolving = false;
		return etag;
	}

	/**
	 * Returns the items of this group: all members while the etag is computed,
	 * otherwise only the available ones
	 * @return The array of Attribute objects
	 */
	@Override
	public synchronized Attribute2[] getEntries() {
		// Outside etag computation, only members whose tracker reports available are returned.
		if (resolving) {
			return collectMembers();
		} else {
			return collectAvailable();
		}
	}

	/**
	 * Casts every item to BuddyPresenceTracker; collectMembers only puts trackers into its result.
	 */
	private Attribute2[] collectAvailable() {
		Attribute2[] items = collectMembers();
		Vector available = new Vector();
		if (items != null) {
			for (int i0 = 0; i0 < items.length; ++i0) {
				if (((BuddyPresenceTracker)items[i0]).getAvailable()) {
					available.add(items[i0]);
				}
			}
		}
		return (Attribute2[]) available.toArray(new Attribute2[0]);
	}

	/**
	 * Queries the server on every call; nothing is cached between calls. Returns an empty array
	 * when the group is not a PublicGroup or the query gives null.
	 */
	public synchronized Attribute2[] collectMembers() {
		ConcurrentHashMap registry = new ConcurrentHashMap();
		if (group2 instanceof PublicGroup) {
			STObject[] content = (new GroupContentQuery(controller.client.getLookupService())).queryContent((PublicGroup)group2);
			if (content != null) {
				for (int i0 = 0, length = content.length; i0 < length; ++i0) {
					STObject object = content[i0];
					if (object instanceof STUser) {
						BuddyPresenceTracker contact = controller.watchContact((STUser)object, this);
						// Keyed by the tracker's user id, so a user listed twice yields one item.
						registry.put(contact.getGroup(), contact);
					} else if (object instanceof PublicGroup) {
						// Nested public groups are stored with the controller instead of being
						// returned as items of this group.
						SametimeBuddyGroup wrapper = SametimeBuddyGroup.wrap((PublicGroup)object, controller);
						controller.storeGroup(wrapper, false, false);
					}
				}
			}
		}

		if (Logger2.isEnabled(LogService.LEVEL_ALL)) {
			Logger2.log(LogService.LEVEL_ALL, "PublicGroup: " + name + "; size: " + registry.size());
		}

		// The result order follows the map, not the server's order.
		return (Attribute2[]) registry.values().toArray(new Attribute2[0]);
	}

	@Override
	public BuddyPresenceTracker removeContact(BuddyPresenceTracker contact) {
		// contacts cannot be removed
		return null;
	}

	@Override
	public int updateContact(BuddyPresenceTracker member, String newNickname) {
		// contacts cannot be updated
		return 0;
	}

	@Override
	public boolean isPublic() {
		return true;
	}
}
