/*
 * Buddy-list group backed by a Sametime PrivateGroup. Adding, renaming and removing contacts edits
 * the PrivateGroup and then writes the group back through the controller's storeGroup. Contacts
 * are BuddyPresenceTracker objects from the controller, which record membership in this node
 * through addMember and removeMember. Methods that return a status give 0 on success and 100 when
 * an exception is caught; updateContact gives 112 when it finds no matching user.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.BLUser;
import com.lotus.sametime.buddylist.PrivateGroup;
import com.lotus.sametime.buddylist.STBLUser;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.device.im.packet.Attribute2;
import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

/**
 * 
 * Represents a Private Group on ST
 *
 */
class PrivateGroupNode extends SametimeBuddyGroup
{
    protected PrivateGroupNode(BLGroup group, BuddyListController parent)
    {
        super(group, parent);
    }

    @Override
    public net.rim.protocol.im.service.sametime.BuddyPresenceTracker addNewContact(String id)
    {
        BuddyPresenceTracker bp = null;
        try
        {
            // Only an id that resolves to an STUser is added; any other lookup result, or any
            // exception, returns null.
            final STObject ent = controller.lookupUser(id);
            if (!(ent instanceof STUser))
            {
                return null;
            }
            final STUser user = (STUser) ent;
            //add it to the buddylist (server)

            bp = controller.watchContact(user, this);
            // The status from addContact is not checked, so bp is returned even when addContact
            // returned 100.
            addContact(bp);

        }
        catch (Exception e)
        {
            return null;
        }
        return bp;
    }

    @Override
    public int addContact(BuddyPresenceTracker contact)
    {
        try
        {
            final STUser user = contact.getSTUser();
            //add the node to user to the member list
            contact.addMember(this);
            // The tracker is marked a member of this node before the server copy changes, and a
            // new STBLUser is built from the user's id, name, description and nickname.
            final STBLUser userNode = new STBLUser(user.getId(), user.getName(), user.getDesc(), user.getNickName());
            ((PrivateGroup) this.group2).addUser(userNode);
            // Every membership edit in this class stores with true, false; setName passes false,
            // true instead.
            this.controller.storeGroup(this, true, false);

        }
        catch (Exception e)
        {
            return 100;
        }
        return 0;

    }

    /**
     * Called to save a nickname
     * @param member - the contact to rename
     * @param newNickname - the new alias
     */
    @Override
    public int updateContact(BuddyPresenceTracker member, String newNickname)
    {
        try
        {
            // The nickname is set on the tracker's STUser first, so it changes even when no BLUser
            // matches and 112 is returned.
            member.getSTUser().setNickName(newNickname);
            final Vector list = ((PrivateGroup) group2).getUsersInGroup();
            for (int i = 0; i < list.size(); i++)
            {
                final BLUser user = (BLUser) list.elementAt(i);
                // A list entry matches when its BL id equals member.getGroup().
                if (user.getBLId().equals(member.getGroup()))
                {
                    user.setNickName(newNickname);
                    this.controller.storeGroup(this, true, false);
                    return 0;
                }
            }
            //not found.
            return 112;
        }
        catch (Exception e)
        {
            return 100;
        }
    }

    /**
     * Called when the user is removed from a private group on ST, and stop tracking the contact.
     * removes only a single contact.
     */
    @Override
    public BuddyPresenceTracker removeContact(BuddyPresenceTracker contact)
    {
        // Returns the contact only when a list entry matched. Membership is removed before the
        // search, so the tracker leaves this node even when no entry matches.
        BuddyPresenceTracker removed = null;
        try
        {
            //remove locally, update profile on server
            final Vector list = ((PrivateGroup) group2).getUsersInGroup();
            //remove group membership
            contact.removeMember(this);
            for (int i = 0; i < list.size(); i++)
            {
                final BLUser user = (BLUser) list.elementAt(i);
                if (user.getBLId().equals(contact.getGroup()))
                {
                    ((PrivateGroup) group2).removeUser(user);
                    this.controller.storeGroup(this, true, false);
                    removed = contact;
                    break;
                }
            }
        }
        catch (Exception e)
        {
        }
        return removed;
    }

    @Override
    public Attribute2[] getEntries()
    {
        // Keyed by user id, so an id listed twice yields one tracker, and entries that are not
        // STUser are skipped. The result follows the map's order, not the group's.
        ConcurrentHashMap c = new ConcurrentHashMap();
        final Vector list = ((PrivateGroup) group2).getUsersInGroup();
        //now switch them to contact and create trackers.
        for (int i = 0; i < list.size(); i++)
        {
            Object user = list.elementAt(i);
            if (user instanceof STUser)
            {
                final STUser u = (STUser) user;
                c.put(u.getId().getId(), controller.watchContact(u, this));
            }
        }
        if (Logger2.isEnabled(LogService.LEVEL_ALL))
        {
            Logger2.log(LogService.LEVEL_ALL, "PrivateGroup: " + this.name + "; size: " + c.size());
        }
        final Collection contacts = c.values();
        return (Attribute2[]) contacts.toArray(new Attribute2[] {});
    }

    @Override
    public void setName(String name)
    {
        super.setName(name);
        // Only a name that differs ignoring case goes to the server; then group2 is rebuilt with
        // the new name and the same user list. A null group2 keeps just the local rename.
        if (this.group2 != null && !name.equalsIgnoreCase(this.group2.getName()))
        {
            //update group on server
            controller.storeGroup(this, false, true);
            //and reset it locally.
            this.group2 = new PrivateGroup(this.group2.getBLId(), name, name, true, ((PrivateGroup) group2).getUsersInGroup());
        }
    }

    @Override
    public BuddyPresenceTracker findContact(String contact)
    {
        // Returns the controller's tracker only if it is a member of this node; otherwise the
        // result is null.
        final BuddyPresenceTracker t = controller.findContact(contact);
        if (t != null && t.hasMember(this))
        {
            return t;
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean isPublic()
    {
        return false;
    }
}
