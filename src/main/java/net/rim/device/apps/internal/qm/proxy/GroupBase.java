/*
 * Abstract contact-list group that stores a name and an id and presents subclass-managed
 * ContactBase members through the ServerProxyProtocol.Group view. Subclasses implement adding,
 * removing and listing contacts; getcontacts, getid and getname answer the protocol interface from
 * that state.
 */
package net.rim.device.apps.internal.qm.proxy;

/** 
 * Represents a contact list group.
 */
abstract public class GroupBase implements ServerProxyProtocol.Group
{
        /** The group name */
        protected String groupName;
        /** The group identifier */
        protected String groupId;

  /** 
   * Construct an empty GroupBase instance. Its name and id will be "undefined". 
   */
  public GroupBase()
  {
    // Both fields get the literal "undefined" rather than null, so getid and getname return a
    // non-null value for a default-built group.
    groupName = "undefined";
    groupId = "undefined";
  }

  /** 
   * Construct a GroupBase with the passed in values.
   *
   * @param groupName The group name. 
   * @param groupId The group identifier.
   */
        public GroupBase(String groupName, String groupId)
        {
                this.groupName = groupName;
                this.groupId = groupId;
        }

  /** 
   * Add the contact to this group.  
   *
   * @param contact The contact object to add. 
   * @return Whether the contact was added. 
   */
  public abstract boolean addContact(ContactBase contact);

  /**
   * Remove the contact from this group.
   *
   * @param contact The contact to remove.
   * @return Whether the contact was removed. 
   */
  public abstract boolean removeContact(ContactBase contact);

  /** 
   * Return the contacts in this group. 
   *
   * @return An array of contacts. 
   */
  public abstract ContactBase[] getContacts();

  /** 
   * Return the contacts in this group. 
   *
   * @return An array of contacts. 
   */
  public ServerProxyProtocol.Contact[] getcontacts() 
  {
    // The cast is array widening and always succeeds because ContactBase implements Contact; the
    // same array object is returned, so storing a Contact that is not a ContactBase into it throws
    // ArrayStoreException.
    return (ServerProxyProtocol.Contact[])getContacts();
  }
  
  /**
   * Accessor for the group id in this Group.
   */
  public String getid()
  {
    return groupId;
  }

  /**
   * Accessor for the group name in this Group.
   */
  public String getname()
  {
    return groupName;
  }
}
