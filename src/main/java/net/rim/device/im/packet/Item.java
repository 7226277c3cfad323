package net.rim.device.im.packet;

/**
 * An item with a name, a group, attributes and an ETag.
 * 
 */

public interface Item {

	/**
	 * Returns the item's name.
	 * 
	 * @return an item name.
	 */
	public String getName();

	/**
	 * Returns the group to which the item belongs.
	 * 
	 * @return a group name.
	 */
	public String getGroup();

	/**
	 * Returns the item's attributes.
	 * 
	 * @return an array of <code>Attribute</code>s.
	 */
	public AttributeInfo[] getAttributes();

	/**
	 * Returns the item's ETag.
	 * 
	 * @return the ETag for this item.
	 */
	public String getEtag();

	/**
	 * Tells if this item has been modified.
	 * 
	 * @return <code>true</code> if this item has been modified,
	 *         <code>false</code> otherwise.
	 */
	public boolean isModified();
}
