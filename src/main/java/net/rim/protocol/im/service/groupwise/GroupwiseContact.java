/*
 * Represents one contact-list entry as an Attribute2, parsed from a nested Groupwise field
 * collection or built from a Contact, and written back as fields by fillCollection. Identity rests
 * on the dn, which every constructor except the no-argument one stores in lower case. equals
 * compares the dn ignoring case together with objectId, and hashCode hashes the lower-cased dn, so
 * equal contacts always share a hash. getGroup returns the dn, which is the value
 * Folder.filterByMemberId matches against; the flag backs isHidden, and getDefault reports the
 * rank.
 */
package net.rim.protocol.im.service.groupwise;

import java.util.AbstractCollection;

import net.rim.device.im.packet.Attribute2;
import net.rim.device.im.packet.ValueIndex;

/**
 * implementation of Contact for Groupwise
 */
public class GroupwiseContact extends Attribute2 {

    private int objectId;

    private String parentId;

    private int sequenceNumber;

    private boolean flag; // visibility

    private String dn;

    private String displayName;

    private Contact userDetails;

    private String note;

    /**
     * The key of the conversation the device knows this contact's chat under.
     */
    private String guid;
    
    /**
     * Returned by getDefault; it stays 0 unless setRank is called.
     */
    private int rank = 0;

    /**
	 * @see java.lang.Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GroupwiseContact)) {
			return false;
		}
		GroupwiseContact gc = (GroupwiseContact) obj;
		// Needs a non-null dn on this contact, which a contact from the no-argument constructor
		// lacks until setDn is called.
		return this.dn.equalsIgnoreCase(gc.dn) && this.objectId == gc.objectId;
	}

	@Override
	public int hashCode() {
		// Lower-casing before hashing keeps the hash consistent with the case-insensitive dn test
		// in equals; leaving objectId out still fits, because equal contacts always have equal dn.
		return this.dn.toLowerCase().hashCode();
	}

	public GroupwiseContact() {
    }

    /**
     * Only the dn and display name come from the Contact; objectId, parentId and the sequence
     * number keep their defaults of 0, null and 0.
     */
    public GroupwiseContact(Contact ud) {
        this.userDetails = ud;
        this.dn = ud.getDn().toLowerCase();
        this.displayName = ud.getFullName();
        this.note = null;
    }

    /**
     * Absent tags leave objectId and the sequence number 0 and parentId null, while the display
     * name and dn fall back to empty strings, so getName and getGroup do not return null for a
     * contact built here; a non-numeric object id or sequence number throws NumberFormatException.
     */
    public GroupwiseContact(AbstractCollection fields) {
        // parse all the fields and fill in the contact properties
        GroupwiseField f = GroupwiseField.findByTag("NM_A_SZ_OBJECT_ID",
                fields);
        if (f != null) {
            objectId = Integer.parseInt(f.getValueAsString());
        }
        f = GroupwiseField.findByTag("NM_A_SZ_PARENT_ID", fields);
        if (f != null) {
            parentId = f.getValueAsString();
        }
        f = GroupwiseField.findByTag("NM_A_SZ_SEQUENCE_NUMBER", fields);
        if (f != null) {
            sequenceNumber = Integer.parseInt(f.getValueAsString());
        }
        f = GroupwiseField.findByTag("NM_A_SZ_DISPLAY_NAME", fields);
        if (f != null) {
            displayName = f.getValueAsString();
        } else {
            displayName = "";
        }
        f = GroupwiseField.findByTag("NM_A_SZ_DN", fields);
        if (f != null) {
            dn = f.getValueAsString().toLowerCase();
        } else {
            dn = "";
        }
        // get the user details fields
        f = GroupwiseField.findByTag("NM_A_FA_USER_DETAILS", fields);
        if (f != null) {
            // The details field carries its own nested field collection, which is parsed into a
            // Contact.
            userDetails = new Contact((AbstractCollection) f.getValue());
            // fill in the dn when the user details have none
            if( userDetails.getDn().length() == 0 ){
            	// After this the details and the contact report the same lower-cased dn.
            	userDetails.setDn(dn);
            }
        } else {
            this.userDetails = null;
        }
        note = null;
    }

    public Contact getUserDetails() {
        return this.userDetails;
    }

	/**
	 * @param userDetails the userDetails to set
	 */
	public void setUserDetails(Contact userDetails) {
		this.userDetails = userDetails;
	}

	/**
	 * @return the parentId
	 */
	public String getParentId() {
		return parentId;
	}

	/**
	 * @param parentId
	 *            the parentId to set
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getName() {
        return displayName;
    }

	public void setDisplayName(String newname) {
		displayName = newname;
	}

    public String getObjectIdText() {
        return Integer.toString(objectId);
    }

    @Override
    public String getGroup() {
        return getDn();
    }

	/**
	 * @param dn
	 *            the dn to set
	 */
	public void setDn(String dn) {
		// The value is stored as given, without the lower-casing the constructors apply; equals
		// and hashCode both normalise case, so comparisons still agree.
		this.dn = dn;
	}

	/**
	 * @return the dn
	 */
	public String getDn() {
		return dn;
	}

	/**
	 * @param flag
	 *            the flag to set
	 */
	public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public boolean isHidden() {
        return this.flag;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

	public void setSequenceNumber(int newSeqNum) {
		sequenceNumber = newSeqNum;

    }
    /**
     * The fields are written in the same order Folder.fillCollection uses, with type "2" marking a
     * contact; parentId is written even when it is null.
     */
    public void fillCollection(AbstractCollection fields) {
        // fill in the contact item fields
        fields.add(new GroupwiseField("NM_A_SZ_OBJECT_ID", Integer
                .toString(objectId)));
        fields.add(new GroupwiseField("NM_A_SZ_PARENT_ID", parentId));
        fields.add(new GroupwiseField("NM_A_SZ_SEQUENCE_NUMBER", Integer
                .toString(sequenceNumber)));
        fields.add(new GroupwiseField("NM_A_SZ_TYPE", "2"));
        // other fields are optional
        if (displayName != null) {
            fields.add(new GroupwiseField("NM_A_SZ_DISPLAY_NAME", displayName));
        }
        if (dn != null) {
            fields.add(new GroupwiseField("NM_A_SZ_DN", dn));
        }
    }

	@Override
	public ValueIndex getValueIndex() {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public int getDataType() {
		return 0;
	}

	@Override
	public Integer getDefault() {
		// The int rank is autoboxed into the Integer that the base class method returns.
		return this.rank ;
	}
	
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setRank(int r){
		this.rank = r;
	}
}
