/*
 * Models a contact-list folder as a BaseItem that is read from Groupwise fields and written back
 * as fields. parseFolders turns a field collection into a Vector whose first entry is a root
 * folder with id "0", followed by one Folder per NM_A_FA_FOLDER field that is not skipped.
 * findById searches such a Vector by folder id, and filterByMemberId searches it by a contact's
 * group among each folder's children. Children are added through addChild, and fillCollection
 * always writes the folder with parent id "0".
 */
package net.rim.protocol.im.service.groupwise;

import java.util.AbstractCollection;
import java.util.Vector;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.BaseItem;

public class Folder extends BaseItem {

    private String id;

	private int sequenceNumber;

	private String name;

	private Vector children;

	private String status = null;

    static public Vector parseFolders(AbstractCollection fields) {
        // parse the incoming stream for the FA_FOLDER fields
        Vector folders = new Vector();
        // add root folder
        folders.add(new Folder());
        // parse the incoming fields
        AbstractCollection folderdata;
        for (GroupwiseField f : (AbstractCollection<GroupwiseField>) GroupwiseField.filterByTag("NM_A_FA_FOLDER",
                fields)) {
            // skip entries whose method is 2
            if (f.getMethod() == 2) {
                continue;
            }
            // A folder field's value is itself a nested field collection, which the private
            // constructor reads for id, sequence number, name and status.
            folderdata = (AbstractCollection) f.getValue();
            folders.add(new Folder(folderdata));
        }
        return folders;
    }

	static public Folder findById(Vector folders, String id) {
		for (int j = 0; j < folders.size(); j++) {
			Folder f = (Folder) folders.get(j);
			// getGroup returns the folder id, so id "0" finds the root folder that parseFolders
			// puts first; the first match wins, and null means no folder matched.
			if (f.getGroup().equals(id)) {
				return f;
			}
		}
		return null;
	}

    static public Vector filterByMemberId(Vector folders, String id) {
        Vector memberfolders = new Vector();
        for (int j = 0; j < folders.size(); ++j) {
            Folder f = (Folder) folders.get(j);
            Attribute2[] contacts = f.getEntries();
            for (int k = 0; k < contacts.length; k++) {
                // Case is ignored, and the break stops at the first matching contact, so each
                // folder is added at most once.
                if (contacts[k].getGroup().equalsIgnoreCase(id)) {
                    memberfolders.add(f);
                    break;
                }
            }
        }
        return memberfolders;
    }

	Folder() {
		id = "0";
		sequenceNumber = 0;
		name = "GroupWise";
		children = new Vector();
	}

	/**
	 * Vector.clone is shallow, so the copy gets its own children list while the contact objects in
	 * it stay shared.
	 */
	public Folder(Folder f) {
		id = f.id;
		sequenceNumber = f.sequenceNumber;
		name = f.name;
		status = f.status;
		children = (Vector) f.children.clone();
	}

	/**
	 * Each property is set only when its tag is present; an absent tag leaves id, name or status
	 * null and the sequence number 0, and a non-numeric sequence number throws
	 * NumberFormatException.
	 */
	private Folder(AbstractCollection fields) {
		GroupwiseField f = GroupwiseField.findByTag("NM_A_SZ_OBJECT_ID", fields);
		if (f != null) {
			id = f.getValueAsString();
		}
		f = GroupwiseField.findByTag("NM_A_SZ_SEQUENCE_NUMBER", fields);
		if (f != null) {
			sequenceNumber = Integer.parseInt(f.getValueAsString());
		}
		f = GroupwiseField.findByTag("NM_A_SZ_DISPLAY_NAME", fields);
		if (f != null) {
			name = f.getValueAsString();
		}
		f = GroupwiseField.findByTag("NM_A_SZ_STATUS", fields);
		if (f != null) {
			status = f.getValueAsString();
		}
		children = new Vector();
	}

	public boolean addChild(Attribute2 bi) {
		children.add(bi);
		return true;
	}

	public boolean removeChild(Attribute2 bi) {
		children.remove(bi);
		return false;
	}

	@Override
	public Attribute2[] getEntries() {
		// Passing a GroupwiseContact[] makes toArray return that array type, so every child must
		// be a GroupwiseContact or ArrayStoreException is thrown.
		Attribute2[] array = new GroupwiseContact[0];
		return (Attribute2[]) children.toArray(array);
	}

	@Override
	public String getName() {
		return name;
	}

    @Override
    public void setName(String s) {
        name = s;
    }

    @Override
    public String getGroup() {
        return id;
    }

	public void setSequenceNumber(int newSeqNum) {
		this.sequenceNumber = newSeqNum;
	}

	public int getSequenceNumber() {
		return this.sequenceNumber;
	}

    public void fillCollection(AbstractCollection fields) {
        // fill in the folder item fields
        fields.add(new GroupwiseField("NM_A_SZ_OBJECT_ID", getGroup()));
        fields.add(new GroupwiseField("NM_A_SZ_PARENT_ID", "0")); // root for all
                                                                // groups
        fields.add(new GroupwiseField("NM_A_SZ_SEQUENCE_NUMBER", Integer
                .toString(this.sequenceNumber)));
        // Type "1" marks a folder, while GroupwiseContact.fillCollection writes "2" for a contact.
        fields.add(new GroupwiseField("NM_A_SZ_TYPE", "1"));
        if (status != null) {
            fields.add(new GroupwiseField("NM_A_SZ_STATUS", status));
        }
        fields.add(new GroupwiseField("NM_A_SZ_DISPLAY_NAME", this.name));
    }
}
