/*
 * Splits a list of contact groups into batches whose summed encoded size stays under a limit,
 * cutting a group into several chunks when it does not fit whole. Each chunk is a read-only
 * GroupRecord carrying the group's name and label and a subset of its contacts; adding or removing
 * contacts always fails, and getContactRecords returns that subset.
 */
package net.rim.ippp.messaging.protocol;

import java.util.Vector;

// This class is used to chunkify the Group records.
public class PayloadChunk extends GroupRecord {
	// This array holds the contact records
	public ContactRecord[] parts;
	
	/**
	 * This method splits the GroupRecord array into smaller pieces. Size of each groups
	 * is determined by the maxSize value.
	 * @param groups GroupRecord array that is to be split.
	 * @param maxSize Size of each chunk.
	 * @return This returns Payload chunk (array of arrays) corresponding to the
	 * given GroupRecord array.
	 */
	public static PayloadChunk[][] splitIntoChunks(GroupRecord [] groups, int maxSize)
	{
		// splitGroups collects finished batches; oneGroup is the batch being filled and size its
		// running encoded size.
		Vector splitGroups=new Vector();
		Vector oneGroup=new Vector();
		int size=0;
		for (int i=0; i<groups.length; i++)
		{
			// A whole group is kept only if it fits strictly under maxSize with what the batch
			// already holds; otherwise its contacts are placed one by one.
			if (groups[i].encodedSize()+size<maxSize)
			{
				oneGroup.add(new PayloadChunk(groups[i]));
				size+=groups[i].encodedSize();
			}
			else
			{
				ContactRecord[] crts =groups[i].getContactRecords();
				Vector contacts=new Vector();
				int contactsSize=0;
				for (int j=0; j<crts.length; j++)
				{
					// Closes the batch before a contact would push it past maxSize, but only if
					// something is pending, so a single oversized contact still goes in alone.
					// Example, maxSize 100: batch holds 60, contacts of 30 and 30; the first gives
					// 90 and stays, the second would give 120, so the batch closes with a
					// one-contact chunk and the second starts anew.
					if (size+contactsSize+crts[j].encodedSize()>maxSize && (contacts.size()>0 || oneGroup.size()>0))
					{
						if (contacts.size()>0)
							oneGroup.add(new PayloadChunk(groups[i], (ContactRecord[])contacts.toArray(new ContactRecord[0])));
						splitGroups.add(oneGroup);
						oneGroup=new Vector();
						contacts.clear();
						size=0;
						contactsSize=0;
					}
					contacts.add(crts[j]);
					contactsSize+=crts[j].encodedSize();
				}
				if (contacts.size()>0)
				{
					oneGroup.add(new PayloadChunk(groups[i], (ContactRecord[])contacts.toArray(new ContactRecord[0])));
					size+=((PayloadChunk)oneGroup.lastElement()).encodedSize();
				}
			}
			// A batch that ended over maxSize, possible with an oversized contact, is closed at
			// once.
			if (size>maxSize)
			{
				splitGroups.add(oneGroup);
				oneGroup=new Vector();
				size=0;
			}
		}
		if (oneGroup.size()>0)
		{
			splitGroups.add(oneGroup);
		}
		PayloadChunk[][] result=new PayloadChunk[splitGroups.size()][];
		for (int i=0; i<splitGroups.size(); i++)
		{
			result[i]=(PayloadChunk[])(((Vector)splitGroups.elementAt(i)).toArray(new PayloadChunk[0]));
		}
		return result;
	}

	
	/**
	 * This constructor is not used; chunks are created from a GroupRecord.
	 */
	private PayloadChunk() {}

	// Insert operation not supported by this class.
	@Override
	public boolean addContact(ContactRecord addable) {
		return false;
	}

	// Remove operation not supported by this class.
	@Override
	public boolean removeContact(ContactRecord removable) {
		return false;
	}

	// Returns the contacts in the chunk.
	@Override
	public ContactRecord[] getContactRecords() {
		return parts;
	}

	/**
	 * Creates a Payload chunk using the given GroupRecord.
	 * @param group GroupRecord for which chunk is to be created.
	 */
	private PayloadChunk(GroupRecord group) {
		super(group.name, group.label);
		// Holds the whole group's contacts as returned by getContactRecords.
		this.parts = group.getContactRecords();
	}
	/**
	 * This method creates PayloadChunk out of the given GroupRecord using the given
	 * ContactRecord array.
	 * @param group GroupRecord for which chunk is to be created.
	 * @param contacts ContactRecord array that is to be used for creating chunk.
	 */
	private PayloadChunk(GroupRecord group, ContactRecord[] contacts) {
		super(group.name, group.label);
		this.parts = contacts;
	}

}
