package net.rim.ippp.groupwise.codec;

import java.util.AbstractCollection;

import net.rim.ippp.messaging.protocol.ContactRecord;
import net.rim.protocol.im.service.groupwise.NMField;

/**
 * Contact entry read from and written to NM fields
 */
public class DirectoryEntry extends ContactRecord {
	/**
	 * Object identifier of this contact.
	 */
	private int objectId;

	/**
	 * Object identifier of the list this contact is in.
	 */
	private String parentId;

	/**
	 * Tag of this entry
	 */
	private String tag;

	/**
	 * Sequence number of this entry.
	 */
	private int sequenceNumber;

	/**
	 * Selected flag of this entry
	 */
	private boolean selected;

	/**
	 * Display name of this entry
	 */
	private String displayName;

	/**
	 * DN of the contact
	 */
	private String dn;
	/**
	 * Full contact details; null when built from NM fields that carry no NM_A_FA_USER_DETAILS.
	 */
	private ContactInfo userDetails;



	/**
	 * Entries match on DN, ignoring case, and on object id; display name, parent, tag and sequence
	 * number play no part.
	 */
	@Override
	public boolean equals(Object obj) {
		if( !( obj instanceof DirectoryEntry ) ) {
			return false;
		}
		return dn.equalsIgnoreCase(((DirectoryEntry)obj).dn) && objectId == ((DirectoryEntry)obj).objectId;
	}



	/**
	 * Create an entry from contact details
	 */
	public DirectoryEntry(ContactInfo ci) {
		userDetails = ci;
		// DN is stored lower-cased so comparisons and written fields use one form; objectId stays
		// 0 from this constructor.
		dn = ci.getDn().toLowerCase();
		displayName = ci.getBestName();
		tag = null;
	}


	/**
	 * Builds an entry from NM fields. Absent fields leave objectId and sequenceNumber at 0 and
	 * parentId null, while display name and DN fall back to empty strings. A non-numeric object id
	 * or sequence number throws NumberFormatException.
	 */
	public DirectoryEntry( AbstractCollection<NMField> avpairs ) {
		NmAttribute attr = NmAttribute.findByName( "NM_A_SZ_OBJECT_ID", avpairs );
		if( attr != null ) {
			this.objectId = Integer.parseInt( attr.getStringValue() );
		}

		attr = NmAttribute.findByName( "NM_A_SZ_PARENT_ID", avpairs );
		if( attr != null ) {
			parentId = attr.getStringValue();
		}
		attr = NmAttribute.findByName( "NM_A_SZ_SEQUENCE_NUMBER", avpairs );
		if( attr != null ) {
			sequenceNumber = Integer.parseInt( attr.getStringValue() );
		}

		attr = NmAttribute.findByName( "NM_A_SZ_DISPLAY_NAME", avpairs );
		if( attr != null ) {
			displayName = attr.getStringValue();
		}
		else {
			displayName = "";
		}

		attr = NmAttribute.findByName( "NM_A_SZ_DN", avpairs );
		if( attr != null ) {
			dn = attr.getStringValue().toLowerCase();
		}
		else {
			dn = "";
		}

		attr = NmAttribute.findByName( "NM_A_FA_USER_DETAILS", avpairs );
		if( attr != null ) {
			userDetails = new ContactInfo( (AbstractCollection) attr.getValue() );

			// Details without their own DN take the entry's lower-cased DN, so both carry the same
			// address.
			if( userDetails.getDn().length() == 0 )
				userDetails.setDn( this.dn );
		}
		else {
			userDetails = null;
		}

		tag = null;
	}

	/**
	 * Get user details
	 */
	public ContactInfo getUserDetails() {
		return userDetails;
	}


	public void setUserDetails( ContactInfo userDetails ) {
		this.userDetails = userDetails;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId( String parentId ) {
		this.parentId = parentId;
	}


	public void setTag( String tag ) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Check if this entry is active
	 * 
	 * @return false
	 */
	@Override
	public boolean isActive() {
		return false;
	}

	/**
	 * Get the name of this listing
	 * 
	 * @return the name of this entry
	 */
	public String getName() {
		return displayName;
	}


	public void setDisplayName( String displayName ) {
		this.displayName = displayName;
	}

	/**
	 * Get the object ID of this listing
	 * 
	 * @return the object ID of this entry
	 */
	public String getObjectId() {
		// objectId is held as an int, so a parsed id of "042" is returned as "42".
		return Integer.toString( objectId );
	}

	/**
	 * Get the DN of this listing. This is the same thing, but with a more logical name.
	 * 
	 * @return the DN of this entry
	 */
	public String getAddress() {
		return getDn();
	}

	/**
	 * Get the DN of the contact
	 */
	public String getDn() {
		return dn;
	}

	/**
	 * Set the selected flag of this entry
	 * 
	 * @param selected
	 *           new selected flag
	 */
	public void setSelected( boolean selected ) {
		this.selected = selected;
	}

	/**
	 * Check if this entry is selected
	 * 
	 * @return the selected flag of this entry
	 */
	public boolean isFavorite() {
		return selected;
	}

	/**
	 * Check if this entry is blocked
	 * 
	 * @return false
	 */
	public boolean isBlocked() {
		return false;
	}

	/**
	 * Set the sequence number of this entry
	 * 
	 * @param sequenceNumber
	 *           sequence number of this entry
	 */
	public void setSequenceNumber( int sequenceNumber ) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * Write the information about this entry to an NM field collection
	 * 
	 * @param fields
	 *           the collection to encode fields into
	 */
	public void writeFields( AbstractCollection<NMField> fields ) {
		( (AbstractCollection) fields ).add( new NmAttribute( "NM_A_SZ_OBJECT_ID", Integer.toString( objectId ) ) );
		( (AbstractCollection) fields ).add( new NmAttribute( "NM_A_SZ_PARENT_ID", parentId ) );
		( (AbstractCollection) fields ).add( new NmAttribute( "NM_A_SZ_SEQUENCE_NUMBER", Integer.toString( sequenceNumber ) ) );
		( (AbstractCollection) fields ).add( new NmAttribute( "NM_A_SZ_TYPE", "2" ) );

		// Object id, parent id, sequence number and type "2" are written unconditionally, so a
		// null parentId still yields a field; Folder writes type "1". Name and DN are skipped only
		// when null, which the NM-field constructor never leaves them.
		if( displayName != null ) {
			( (AbstractCollection) fields ).add( new NmAttribute( "NM_A_SZ_DISPLAY_NAME", displayName ) );
		}
		if( dn != null ) {
			( (AbstractCollection) fields ).add( new NmAttribute( "NM_A_SZ_DN", dn ) );
		}
	}


	/**
	 * @return 0
	 */
	public int getId2() {
		return 0;
	}
}
