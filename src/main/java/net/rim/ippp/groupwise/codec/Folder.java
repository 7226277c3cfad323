/*
 * Models a folder of contacts that is decoded from and encoded to NM fields. parseFolders returns
 * a vector that starts with a root folder (id "0", name "GroupWise"), followed by one folder per
 * NM_A_FA_FOLDER attribute. findById looks folders up by the id that getLabel returns. addContact
 * and removeContact edit the children vector that getContactRecords reads, and writeFields emits
 * the folder's own attributes.
 */
package net.rim.ippp.groupwise.codec;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Vector;

import net.rim.ippp.messaging.protocol.ContactRecord;
import net.rim.ippp.messaging.protocol.GroupRecord;
import net.rim.protocol.im.service.groupwise.NMField;

public class Folder extends GroupRecord {

	private String id;
	private int sequenceNumber;
	private String displayName;
	private Vector children;
	private String status = null;

	public static Vector parseFolders( AbstractCollection fieldvector ) {
		Vector newvector = new Vector();

		// The root is added first, so index 0 holds the folder whose id "0" is the parent id
		// writeFields writes for a folder.
		newvector.add( new Folder() );

		Vector list = NmAttribute.filterByName( "NM_A_FA_FOLDER", fieldvector );

		for( Iterator iter = list.iterator(); iter.hasNext(); ) {
			NmAttribute attr = (NmAttribute) iter.next();
			newvector.add( new Folder( (AbstractCollection) attr.getValue() ) );
		}

		return newvector;
	}

	public static Folder findById( Vector list, String value ) {
		for( int i = 0; i < list.size(); i++ ) {
			Folder folder = (Folder) list.get( i );
			// The match is against getLabel, so value must be a folder id such as "0", not a
			// display name; when nothing matches, the result is null.
			if( folder.getLabel().equals( value ) ) {
				return folder;
			}
		}
		return null;
	}

	public Folder() {
		id = "0";
		sequenceNumber = 0;
		displayName = "GroupWise";
		children = new Vector();
	}

	public Folder( Folder oldFolder ) {
		id = oldFolder.id;
		sequenceNumber = oldFolder.sequenceNumber;
		displayName = oldFolder.displayName;
		status = oldFolder.status;
		// Only the vector is cloned, so the copy can gain or lose children on its own while still
		// sharing the contact objects.
		children = (Vector) oldFolder.children.clone();
	}

	/**
	 * An absent attribute leaves id, displayName or status null and sequenceNumber 0. A
	 * non-numeric sequence number makes Integer.parseInt throw NumberFormatException.
	 */
	private Folder( AbstractCollection fieldvector ) {
		NmAttribute attr;

		attr = NmAttribute.findByName( "NM_A_SZ_OBJECT_ID", fieldvector );
		if( attr != null ) {
			id = attr.getStringValue();
		}

		attr = NmAttribute.findByName( "NM_A_SZ_SEQUENCE_NUMBER", fieldvector );
		if( attr != null ) {
			sequenceNumber = Integer.parseInt( attr.getStringValue() );
		}

		attr = NmAttribute.findByName( "NM_A_SZ_DISPLAY_NAME", fieldvector );
		if( attr != null ) {
			displayName = attr.getStringValue();
		}

		attr = NmAttribute.findByName( "NM_A_SZ_STATUS", fieldvector );
		if( attr != null ) {
			status = attr.getStringValue();
		}

		children = new Vector();
	}

	@Override
	public boolean addContact( ContactRecord contactRecord ) {
		children.add( contactRecord );
		return true;
	}

	@Override
	public boolean removeContact( ContactRecord contactRecord ) {
		children.remove( contactRecord );
		return false;
	}

	@Override
	public ContactRecord[] getContactRecords() {
		DirectoryEntry[] placeholderList = new DirectoryEntry[0];
		// The typed array makes toArray return a DirectoryEntry[], so every child must be a
		// DirectoryEntry or toArray throws ArrayStoreException.
		return (ContactRecord[]) children.toArray( placeholderList );
	}

	@Override
	public String getName() {
		return displayName;
	}

	@Override
	public void setName( String name ) {
		displayName = name;
	}

	@Override
	public String getLabel() {
		return id;
	}

	public void writeFields( AbstractCollection<NMField> fields ) {
		( (AbstractCollection) fields ).add( new NmAttribute( "NM_A_SZ_OBJECT_ID", getLabel() ) );

		( (AbstractCollection) fields ).add( new NmAttribute( "NM_A_SZ_PARENT_ID", "0" ) );
		( (AbstractCollection) fields ).add( new NmAttribute( "NM_A_SZ_SEQUENCE_NUMBER", Integer.toString( sequenceNumber ) ) );
		( (AbstractCollection) fields ).add( new NmAttribute( "NM_A_SZ_TYPE", "1" ) );
		if( status != null ) {
			( (AbstractCollection) fields ).add( new NmAttribute( "NM_A_SZ_STATUS", status ) );
		}
		( (AbstractCollection) fields ).add( new NmAttribute( "NM_A_SZ_DISPLAY_NAME", displayName ) );
	}
}
