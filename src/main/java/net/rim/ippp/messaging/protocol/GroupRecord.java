/*
 * Holds a group's name and label, both "undefined" until set, and leaves contact storage to
 * subclasses, exposing it as the Contact array that writeGroup walks.
 */
package net.rim.ippp.messaging.protocol;

public abstract class GroupRecord implements ClientProxyProtocol.Group {

	public String name = "undefined";
	public String label = "undefined";

	public static int GROUP_OVERHEAD = 4;
	public static int GROUP_LENGTH_PREFIX = 2;

	public GroupRecord() {
	}

	public GroupRecord(String name, String label) {
		this.name = name;
		this.label = label;
	}

	public abstract ContactRecord[] getContactRecords();

	public abstract boolean addContact(ContactRecord contact);

	public abstract boolean removeContact(ContactRecord contact);

	public ClientProxyProtocol.Contact[] getContacts() {
		return getContactRecords();
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public void setLabel(String label2) {
		this.label = label2;		
	}
	
	public void setName(String name2) {
		this.name = name2;		
	}

	public int encodedSize() {
		// Adds a prefix plus the character count for the label and the name, then each contact's
		// encodedSize, then GROUP_OVERHEAD. A null contact array counts as none, so label "ab",
		// name "xyz" and no contacts give 2+2+2+3+4 = 13.
		int size = GROUP_LENGTH_PREFIX + (getLabel() == null ? 0 : getLabel().length()) + GROUP_LENGTH_PREFIX + (getName() == null ? 0 : getName().length());

		ContactRecord[] contacts = getContactRecords();
		if (contacts != null) {
			for (int i = 0; i < contacts.length; i++) {
				size = size + contacts[i].encodedSize();
			}
		}
		return size + GROUP_OVERHEAD;
	}

}
