package net.rim.protocol.im.service.groupwise;

import java.util.AbstractCollection;

import net.rim.device.apps.internal.qm.proxy.ContactBase;

public class NMContact extends ContactBase
{
    private int _id;
    private int _parentId;
    private int _seq;
    private String _displayName;
    private String _dn;
    private NMUserRecord _userRecord;
    
    /**
     * Determine if this contact is the same contact as the one specified.
     * @param obj The Object to test for equality
     * @return true, if they are the same; false otherwise
     */
    public boolean equals(Object obj)
    {
	// Equality uses only _id, so contacts with different names but the same ID are equal. obj is
	// expected to be an NMContact.
	NMContact c = (NMContact)obj;
	return _id == c._id;
    }

    /**
     * Create a new contact using the information in the specified user record.
     * @param ur The user record to create this contact with.
     */
    public NMContact(NMUserRecord ur)
    {
	_userRecord = ur;
	_dn = ur.getDn();
	_displayName = ur.getFullName();
	// Here the ID is the record's hashCode, not an object ID parsed from fields.
	_id = ur.hashCode();
    }

    /**
     * Create a new contact from the data in the specified collection of fields.
     * @param fields The collection of NMFields used to define the contact.
     */
    public NMContact(AbstractCollection fields)
    {
	// get the id from the record, if present
	NMField f = NMField.locateField(NMField.NM_A_SZ_OBJECT_ID, fields);
	// Absent fields leave _id, _parentId and _seq at 0. Present values must be decimal strings or
	// parseInt throws NumberFormatException.
	if (f != null)
	    _id = Integer.parseInt((String)f.getValue());

	// get the parent id from the record, if present
	f = NMField.locateField(NMField.NM_A_SZ_PARENT_ID, fields);
	if (f != null)
	    _parentId = Integer.parseInt((String)f.getValue());

	// get the sequence number, if present
	f = NMField.locateField(NMField.NM_A_SZ_SEQUENCE_NUMBER, fields);
	if (f != null)
	    _seq = Integer.parseInt((String)f.getValue());

	// get the display name, if present
	f = NMField.locateField(NMField.NM_A_SZ_DISPLAY_NAME, fields);
	if (f != null)
	    _displayName = (String)f.getValue();
	else
	    _displayName = "";

	// get the DN, if present
	f = NMField.locateField(NMField.NM_A_SZ_DN, fields);
	if (f != null)
	    _dn = (String)f.getValue();
	else
	    _dn = "";

	// create the user record
	f = NMField.locateField(NMField.NM_A_FA_USER_DETAILS, fields);
	if (f != null)
	    {
		_userRecord = new NMUserRecord((AbstractCollection)f.getValue());
		// A user record without its own DN takes the contact's DN. This works only because the DN
		// is read above; read later, the copy would be null.
		if (_userRecord.getDn().length() == 0)
		    _userRecord.setDn(_dn);
	    }
	else
	    _userRecord = null;
    }

    /**
     * Get the user record that defines this contact.
     * @return The user record.
     */
    public NMUserRecord getUserRecord()
    {
	return _userRecord;
    }

    /**
     * Change the user record that defines this contact.
     * @param ur The new user record.
     */
    public void setUserRecord(NMUserRecord ur)
    {
	_userRecord = ur;
    }

    /**
     * Get the ID used to look up the parent folder object that contains this 
     * contact.
     * @return The ID of the containing folder.
     */
    public int getFolderID()
    {
	return _parentId;
    }
    
    /**
     * Change the folder that currently contains this contact.
     * @param i The ID used to locate the folder in the data cache.
     */
    public void setFolderID(int i)
    {
	_parentId = i;
    }

    /**
     * Method used to update the contact's current status information.
     * @return true if the contact was actually updated, false otherwise
     */
    public boolean updateCurrentStatus()
    {
	// nothing to update
	return false;
    }

    /**
     * Get the Display name of the contact.
     * @return The contact's display name.
     */
    public String getname()
    {
	return _displayName;
    }

    /**
     * Set the name of the contact.
     * @param s The new name of the contact.
     */
    public void setname(String s)
    {
	_displayName = s;
    }    

    /**
     * Get the internal ID of this contact object.
     * @return The ID.
     */
    public String getInternalID()
    {
	return Integer.toString(_id);
    }

    /**
     * Get the ID of the contact: the CN of its user record if one is
     * available, otherwise the internal ID.
     * @return The ID of the contact.
     */
    public String getid()
    {
	// Example: a CN of "jsmith" is returned as is; with no record or an empty CN, _id 42 gives
	// "42".
	if ((_userRecord != null) && (_userRecord.getCn().length() > 0))
	    return _userRecord.getCn();
	else
	    return Integer.toString(_id);
    }

    /**
     * Get the User DN of the contact. 
     * @return The User DN of the contact.
     */
    public String getDn()
    {
	return _dn;
    }

    /**
     * Ask if the specified contact is blocked.
     * This is always returned false.
     * @return false
     */
    public boolean getblocked()
    {
	return false;
    }

    /**
     * Ask if the contact is in a pending state.
     * This is always returned false.
     * @return false
     */
    public boolean getpending()
    {
	return false;
    }    

    /**
     * Method used to specify the relative location of this contact within its 
     * containing folder
     * @param seq The new relative sequence number.
     */
    public void setSeq(int seq)
    {
	_seq = seq;
    }

    /**
     * Fill in a collection fields with data describing this contact,
     * so the data can be transmitted as part of a service call.
     * @param fields The collection to place the new data into.
     */
    public void addToFields(AbstractCollection fields) 
    {
	fields.add(new NMField(NMField.NM_A_SZ_OBJECT_ID, Integer.toString(_id)));
	fields.add(new NMField(NMField.NM_A_SZ_PARENT_ID, Integer.toString(_parentId)));	
	fields.add(new NMField(NMField.NM_A_SZ_SEQUENCE_NUMBER, Integer.toString(_seq)));
	// Type "2" marks a contact; NMFolder sends "1" for a folder.
	fields.add(new NMField(NMField.NM_A_SZ_TYPE, "2"));
	// A null display name or DN is left out instead of being sent.
	if (_displayName != null)
	    fields.add(new NMField(NMField.NM_A_SZ_DISPLAY_NAME, _displayName));
	if (_dn != null)
	    fields.add(new NMField(NMField.NM_A_SZ_DN, _dn));
    }
}
