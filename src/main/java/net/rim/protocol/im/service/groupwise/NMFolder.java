package net.rim.protocol.im.service.groupwise;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Vector;

import net.rim.device.apps.internal.qm.proxy.ContactBase;
import net.rim.device.apps.internal.qm.proxy.GroupBase;

public class NMFolder extends GroupBase
{
    private Vector contacts;
    private String name;
    private int id;
    private int seq;

    /**
     * Create a list of folder objects from the specified collection of fields.
     * @param fields The collection to create the list from.
     * @return A new Vector object containing folder instances.
     */
    public static Vector createFoldersFromFields(AbstractCollection fields)
    {
	// the default/root folder - GroupWise - is always added first
	Vector list = new Vector();
	// The root folder is always at index 0, followed by server folders in the order they appear in
	// fields.
	list.add(new NMFolder());

	NMField f;
	Iterator i = NMField.locateFields(NMField.NM_A_FA_FOLDER, fields).iterator();
	while (i.hasNext())
	    {
		f = (NMField)i.next();
		list.add(new NMFolder((AbstractCollection)f.getValue()));
	    }

	return list;
    }

    /**
     * Create the root folder object, named "GroupWise".
     */
    NMFolder()
    {
	// The root uses ID 0, the same value addToFields sends as each folder's parent ID.
	id = 0;
	seq = 0;
	name = "GroupWise"; //$NON-NLS$
	contacts = new Vector();
    }

    /**
     * Clone the specified folder.
     * @param f The folder to clone.
     */
    public NMFolder(NMFolder f)
    {
	id = f.id;
	seq = f.seq;
	name = f.name;
	// Only the vector is copied, so both folders share the same contact objects, but adding to one
	// folder does not change the other's list.
	contacts = (Vector)f.contacts.clone();
    }

    /**
     * Create a new folder from the specified collection of fields.
     * @param fields The collection to create from.
     */
    private NMFolder(AbstractCollection fields)
    {
	NMField f;

	// try to get the folder id
	f = NMField.locateField(NMField.NM_A_SZ_OBJECT_ID, fields);
	// Missing fields leave id and seq at 0 and name null.
	if (f != null)
	    id = Integer.parseInt((String)f.getValue());

	f = NMField.locateField(NMField.NM_A_SZ_SEQUENCE_NUMBER, fields);
	if (f != null)
	    seq = Integer.parseInt((String)f.getValue());

	// try to get the folder name
	f = NMField.locateField(NMField.NM_A_SZ_DISPLAY_NAME, fields);
	if (f != null)
	    name = (String)f.getValue();

	contacts = new Vector();
    }

    /**
     * Add a contact to this folder.
     * @param c The contact to add
     * @return always true
     */
    public boolean addContact(ContactBase c)
    {
	// Duplicates are not checked, so the same contact can be added twice.
	contacts.add(c);
	return true;
    }

    /**
     * Remove a contact from this folder.
     * NOTE: This function always fails.
     * @param c The contact to remove.
     * @return always false
     */
    public boolean removeContact(ContactBase c)
    {
	return false;
    }

    /**
     * Get array of contacts that belong to this folder.
     * @return array of contact objects
     */
    public ContactBase[] getContacts()
    {
	// The typed empty array makes toArray return an NMContact[], so every stored contact must be
	// an NMContact or toArray throws ArrayStoreException.
	NMContact[] ca = new NMContact[0];
	return (ContactBase[])contacts.toArray(ca);
    }

    /**
     * Get the name of this group.
     * @return name as a String
     */
    public String getname()
    {
	return name;
    }

    /**
     * Set the name of this group.
     * @param groupName - The new name of the group.
     */
    public void setname(String groupName)
    {
	name = groupName;
    }

    /**
     * Get the identifier of this group.
     * @return id as a String
     */
    public String getid()
    {
	return Integer.toString(id);
    }

    /**
     * Fill in a collection fields with data describing this folder,
     * so the data can be transmitted as part of a service call.
     * @param fields The collection to place the new data into.
     */ 
    public void addToFields(AbstractCollection fields)
    {
	fields.add(new NMField(NMField.NM_A_SZ_OBJECT_ID, getid()));
	fields.add(new NMField(NMField.NM_A_SZ_PARENT_ID, "0"));
	fields.add(new NMField(NMField.NM_A_SZ_SEQUENCE_NUMBER, Integer.toString(seq)));
	// Type "1" marks a folder. The status field is sent only when the folder holds contacts.
	fields.add(new NMField(NMField.NM_A_SZ_TYPE, "1"));
	if (contacts.size() > 0)
	    {
		fields.add(new NMField(NMField.NM_A_SZ_STATUS, "0"));
	    }
	fields.add(new NMField(NMField.NM_A_SZ_DISPLAY_NAME, name));
    }
}
