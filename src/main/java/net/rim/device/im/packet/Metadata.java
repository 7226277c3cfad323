package net.rim.device.im.packet;

/**
 * Metadata.java Holds the id, title, count, active flag and payload of a
 * metadata record.
 * 
 */

public class Metadata implements
		MetadataInfo {

	/**
	 * Boolean rather than boolean, so isActive returns null until set. Unboxing that null throws
	 * NullPointerException.
	 */
	private Boolean active;

	/**
	 * The payload array is stored and returned as the same reference, so changes by either holder
	 * show through.
	 */
	private byte[] payload;

	/**
	 * Starts at 0, so an unset id cannot be told apart from id 0.
	 */
	private int id;

	/**
	 * Stays null until setCount is called.
	 */
	private Integer count;

	private String title;

	/**
	 * Returns active.
	 * 
	 * @return active.
	 */
	@Override
	public Boolean isActive() {
		return active;
	}

	/**
	 * Returns payload.
	 * 
	 * @return payload.
	 */
	@Override
	public byte[] getPayload() {
		return payload;
	}

	/**
	 * Returns Id.
	 * 
	 * @return Id.
	 */
	@Override
	public int getId() {
		return id;
	}

	/**
	 * Returns count of this attribute.
	 * 
	 * @return a simple count of this attribute.
	 */
	@Override
	public Integer getCount() {
		return count;
	}

	/**
	 * Returns title of this attribute.
	 * 
	 * @return title of this attribute.
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Sets this active field.
	 * 
	 * @param active
	 *            field.
	 */
	@Override
	public void setActive(Boolean active) {
		this.active = active;
	}

	/**
	 * Sets this payload field.
	 * 
	 * @param payload
	 *            field.
	 */
	@Override
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	/**
	 * Sets this id field.
	 * 
	 * @param id
	 *            field.
	 */
	@Override
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Sets this count field.
	 * 
	 * @param count
	 *            field.
	 */
	@Override
	public void setCount(Integer count) {
		this.count = count;
	}

	/**
	 * Sets this title field.
	 * 
	 * @param title
	 *            title.
	 */
	@Override
	public void setTitle(String title) {
		this.title = title;
	}

}
