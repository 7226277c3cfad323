package net.rim.device.im.packet;

/**
 * MetadataInfo.java Describes a metadata record with an id, title, count,
 * active flag and payload.
 * 
 */

public interface MetadataInfo {

	/**
	 * Sets the id field.
	 * 
	 * @param id
	 *            of the metadata.
	 */
	public void setId(int id);

	/**
	 * Sets this title field of the metadata.
	 * 
	 * @param title
	 *            of the metadata.
	 */
	public void setTitle(String title);

	/**
	 * Sets this count field.
	 * 
	 * @param count
	 *            field.
	 */
	public void setCount(Integer count);

	/**
	 * Sets this active field.
	 * 
	 * @param active
	 *            field.
	 */
	public void setActive(Boolean active);

	/**
	 * Sets this payload field.
	 * 
	 * @param payload
	 *            field.
	 */
	public void setPayload(byte[] payload);

	/**
	 * Returns Id.
	 * 
	 * @return Id.
	 */
	public int getId();

	/**
	 * Returns title of this attribute.
	 * 
	 * @return title of this attribute.
	 */
	public String getTitle();

	/**
	 * Returns count of this attribute.
	 * 
	 * @return a simple count of this attribute.
	 */
	public Integer getCount();

	/**
	 * Returns active.
	 * 
	 * @return active.
	 */
	public Boolean isActive();

	/**
	 * Returns payload.
	 * 
	 * @return payload.
	 */
	public byte[] getPayload();
}
