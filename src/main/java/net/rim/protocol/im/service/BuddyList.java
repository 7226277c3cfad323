package net.rim.protocol.im.service;

import java.util.Vector;

import net.rim.device.apps.internal.qm.proxy.ContactBase;
import net.rim.device.apps.internal.qm.proxy.GroupBase;

/**
 * Represents the buddy list for the user logged onto the instant messaging
 * system
 */
public interface BuddyList {

    /**
     * Gets the list of groups of which this buddy list is comprised
     * 
     * @return - the list of groups of which this buddy list is comprised
     */
    public Vector<GroupBase> getGroups();

    /**
     * Gets the list of contacts for the specified group
     * 
     * @param group -
     *            the desired group
     * @return - the list of contacts for the specified group
     */
    public ContactBase[] getContacts( String group );

    /**
     * Creates and returns a contact in the specified group with the specified
     * id. Returns null if the contact could not be created.
     * 
     * @param groupName -
     *            the group to which the contact is to be added
     * @param id -
     *            the id of the contact to be added
     * @return - the contact if it was created; null otherwise
     */
    public ContactBase addContact( String groupName, String id );

    /**
     * Moves a contact with the specified id from the old group id
     * to the new group with the specified id.  Returns null if 
     * the contact could not be moved, or if either group with the specified ids 
     * do not exist.
     * 
     * @param id -
     *            the id of the contact to be moved
     * @param oldGroupId -
     *            the current group id to which the contact belongs
     * @param newGroupId -
     *            the new group id to which the contact is to be moved
     * @return - the contact if it was moved; null otherwise
     */
    public ContactBase moveContact( String id, String oldGroupId, String newGroupId );

    /**
     * Creates a group with the specified id. Returns null if the group could
     * not be created
     * 
     * @param id -
     *            the id of the group to create
     * @return - the group if it was created; null otherwise
     */
    public GroupBase createGroup( String id );

    /**
     * Adds the specified group and returns an indication of success.
     * 
     * @param newGroupName -
     *            the group to add
     * @return - the status of the operation
     */
    public int addGroup( String newGroupName );

    /**
     * Removes the specified group and returns an indication of success.
     * 
     * @param groupId -
     *            the id of the group to remove
     * @return - the status of the operation
     */
    public int removeGroup( String groupId );

    /**
     * Renames the version of the specified group with the specified name with
     * the new name specified and returns an indication of success.
     * 
     * @param oldGroupName -
     *            the old group id
     * @param newGroupName -
     *            the new group id
     * @return - the status of the operation
     */
    public int renameGroup( String oldGroupName, String newGroupName );

    /**
     * Updates the contact with the specified name to use the new name specified
     * and returns an indication of success.
     * 
     * @param oldName -
     *            the old name of the contact
     * @param newName -
     *            the new name to use for the contact
     * @return - the status of the operation
     */
    public int updateContact( String oldName, String newName );

    /**
     * Removes the specified contact and returns an indication of success.
     * 
     * @param id -
     *            the id of the contact to remove
     * @return - the status of the operation
     */
    public int removeContact( String id );

    /**
     * Removes the specified contact from the specified group and returns an
     * indication of success.
     * 
     * @param id -
     *            the id of the contact to remove
     * @param group -
     *            the id of the group from which to remove the contact
     * @return - the status of the operation
     */
    public int removeContact( String id, String group );

    /**
     * Determines if the buddy list has the specified buddy
     * 
     * @param buddyId -
     *            the id of the buddy to check for
     * @return - A value indicating:
     *         <ul>
     *         <li> -1: The buddy was not found. </li>
     *         <li> positive integer: The buddy was found in a group. </li>
     *         </ul>
     */
    public int hasContact( String buddyId );

    /**
     * Clears out the contact list
     */
    public void clear();

}
