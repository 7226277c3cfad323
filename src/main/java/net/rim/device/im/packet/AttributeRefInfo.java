package net.rim.device.im.packet;

/**
 * Reference to an attribute by its id and kind.
 */

public interface AttributeRefInfo {

	/**
	 * Sets the id of the referenced attribute.
	 * 
	 * @param attrId
	 */
	public void setAttributeId(int attrId);

	/**
	 * Sets the kind of the referenced attribute.
	 * 
	 * @param kind
	 */
	public void setKind(int kind);

	/**
	 * Returns the id of the referenced attribute.
	 */
	public int getAttributeId();

	/**
	 * Returns the kind of the referenced attribute.
	 * 
	 * @return kind.
	 */
	public int getKind();
}
