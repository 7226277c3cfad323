/*
 * Abstract base for one buddy-list group, wrapping a Sametime BLGroup and keeping the controller
 * so subclasses can reach shared contact tracking. The wrap factories choose the subclass: private
 * groups become PrivateGroupNode, public ones PublicGroupList, and anything else gives null, which
 * BuddyListController.storeGroup ignores. Contact handling is left to subclasses, and hasContact
 * is built on their findContact.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.PrivateGroup;
import com.lotus.sametime.buddylist.PublicGroup;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STObject;

import net.rim.device.im.packet.EtagItem;

public abstract class SametimeBuddyGroup extends EtagItem {

    protected BuddyListController controller;
    protected BLGroup group2 = null;

    protected SametimeBuddyGroup (final BLGroup group, final BuddyListController controller) {
        // The group's name and BL id go to EtagItem. BuddyListController stores groups under
        // getGroup() and matches BL id or name in getOrCreateGroup.
        super(group.getName(), group.getBLId());
        group2 = group;
        this.controller = controller;
    }

    public static SametimeBuddyGroup wrap (final BLGroup group, final BuddyListController controller) {
        if (group instanceof PrivateGroup) {
            return new PrivateGroupNode(group, controller);
        } else if (group instanceof PublicGroup) {
            return new PublicGroupList(group, controller);
        } else {
            return null;
        }
    }

    public static SametimeBuddyGroup wrap (final STObject group, final BuddyListController controller) {
        if (group instanceof PublicGroup) {
            return new PublicGroupList((PublicGroup) group, controller);
        } else if (group instanceof STGroup) {
            final STGroup gr = (STGroup) group;
            // A directory group that is not already a PublicGroup is rebuilt as one from its id,
            // name and description, with the flag set to false.
            final PublicGroup pub = new PublicGroup(gr.getId(), gr.getName(), gr.getDesc(), false);
            return new PublicGroupList(pub, controller);
        } else {
            return null;
        }
    }

    /**
     * Base version finds nothing; subclasses may override it.
     */
    public BuddyPresenceTracker lookupContact (final String contactUID) {
        return null;
    }

    public abstract BuddyPresenceTracker addNewContact (final String uid);

    public abstract int addContact (final BuddyPresenceTracker contact);

    public abstract BuddyPresenceTracker findContact (final String theContact);

    public abstract BuddyPresenceTracker removeContact (final BuddyPresenceTracker contact);

    public abstract int updateContact (final BuddyPresenceTracker contact, final String theContact);

    public abstract boolean isPublic ();

    public boolean hasContact (String theContact) {
        return (findContact(theContact) != null);
    }
    
    public BLGroup getGroup2 () {
        return group2;
    }

}
