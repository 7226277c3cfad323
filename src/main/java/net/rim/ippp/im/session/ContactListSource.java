package net.rim.ippp.im.session;

import java.util.Vector;

/**
 * Implemented by feature-specific proxy handlers that provide contact list entries.
 */
public interface ContactListSource
{
    public String getServiceKey();
    public String getDisplayName();
    
    /**
     * Vector methods lock individually, so iterating still needs the Vector's own lock to exclude
     * concurrent changes.
     */
    public Vector<String> getMemberList();
    
    /**
     * Adds a contact entry.
     * 
     * @param contactId contact identifier
     * @param displayName preferred client name
     * @param group group name
     */
    public void addEntry(String contactId, String displayName, String group);
    
    /**
     * Sets a flag or policy for a contact.
     * 
     * @param contactId contact identifier
     * @param directive flag or policy directive
     * @param presenceSuspended flag value
     */
    public void setFlag(String contactId, String directive, boolean presenceSuspended);
}
