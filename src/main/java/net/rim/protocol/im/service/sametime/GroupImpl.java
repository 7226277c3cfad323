package net.rim.protocol.im.service.sametime;

import net.rim.device.apps.internal.qm.proxy.ContactBase;
import net.rim.device.apps.internal.qm.proxy.GroupBase;

/**
 * <code>GroupImpl</code> Extends the QM <code>GroupBase</code>.
 */
public class GroupImpl extends GroupBase
{
    private SessionLogin login;

    /**
     * Sets up local references to the SessionLogin after calling
     * an inherited constructor.
     * 
     * @param login a SessionLogin
     * @param id a string group id
     * @param name a string group name
     */
    protected GroupImpl(SessionLogin login, String id, String name)
    {
        super(id, name);
        this.login = login;
    }

    /**
     * Adding group members not supported
     * 
     * @param contact a contactbase
     * @return always false
     */
    @Override
    public boolean addContact(ContactBase contact)
    {
        return false;
    }

    /**
     * Removing group members not supported
     * 
     * @param contact a contactbase
     * @return always false
     */
    @Override
    public boolean removeContact(ContactBase contact)
    {
        return false;
    }

    /**
     * <code>getContacts</code> retrieves a <code>ContactBase</code> array of
     * contacts from the <code>BuddyListImpl</code>.
     *
     * @return a <code>ContactBase[]</code> array of contacts in the group.
     */
    @Override
    public ContactBase[] getContacts()
    {
            // Members are read again by id on every call, so the result follows the current buddy
            // list.
            return login.getBuddyList().getContacts(getid());
    }
}
