package net.rim.device.im.packet;

/**
 * BindingInfo.java Interface describing a BINDING record.
 * 
 */

public interface BindingInfo {

	/**
	 * Sets the value of this Binding.
	 * 
	 * @param uri
	 *            interpreted as a String uri.
	 */
	public void setValue(String uri);

	/**
	 * Sets the label of this Binding.
	 * 
	 * @param label
	 */
	public void setLabel(String label);

	/**
	 * Sets the index of this Binding.
	 * 
	 * @param index
	 *            Index of this Binding.
	 */
	public void setIndex(Integer index);

	/**
	 * Returns this Binding's value.
	 * 
	 * @return uri.
	 */
	public String getValue();

	/**
	 * Returns the label of this Binding.
	 * 
	 * @return label.
	 */
	public String getLabel();

	/**
	 * Returns the index of this Binding.
	 * 
	 * @return index.
	 */
	public Integer getIndex();
}
