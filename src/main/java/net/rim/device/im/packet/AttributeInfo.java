package net.rim.device.im.packet;

/**
 * Describes an attribute of an item: its name, group, flags, title, data type,
 * indexed values and value bounds.
 */

public interface AttributeInfo {

	/**
	 * Returns the name of the Attribute.
	 */
	public String getName();

	/**
	 * Returns the group of the Attribute.
	 */
	public String getGroup();

	/**
	 * Tells whether the Attribute is hidden.
	 */
	public boolean isHidden();

	/**
	 * Tells whether the Attribute is read-only.
	 */
	public boolean isReadOnly();

	/**
	 * Returns the title of the Attribute.
	 */
	public String getTitle();

	/**
	 * Returns the "dataType" attribute of the Attribute.
	 */
	public int getDataType();

	/**
	 * Returns the default value of the Attribute.
	 */
	public Integer getDefault();

	/**
	 * Returns an array of the indexes of this attribute.
	 * 
	 * @return the array indexes.
	 */
	public int[] getIndexes();

	/**
	 * Returns an array of the values of this attribute associated in the same
	 * order with <code>getIndexes()</code>.
	 * 
	 * @return the array values.
	 */
	public String[] getValues();

	/**
	 * Returns the minimum value of the Attribute.
	 */
	public Integer getMinimum();

	/**
	 * Returns the maximum value of the Attribute.
	 */
	public Integer getMaximum();

}
