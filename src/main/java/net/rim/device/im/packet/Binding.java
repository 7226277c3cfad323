package net.rim.device.im.packet;

/**
 * Binding.java Implementation of a BINDING record.
 */
public class Binding implements BindingInfo {

	/**
	 * Holds what BindingInfo calls the uri. It is stored as given, with no check of its form.
	 */
	private String value;

	/**
	 * Integer, so the index is null until set.
	 */
	private Integer index;

	private String label;

	/**
	 * Returns this item's Value.
	 * 
	 * @return value.
	 */
	@Override
	public String getValue() {
		return value;
	}

	/**
	 * Returns the index.
	 * 
	 * @return index.
	 */
	@Override
	public Integer getIndex() {
		return index;
	}

	/**
	 * Returns the label element.
	 * 
	 * @return label.
	 */
	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the uri/value attribute.
	 * 
	 * @param value
	 *            .
	 */
	@Override
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Sets the index of the uri.
	 * 
	 * @param index
	 *            of the uri.
	 */
	@Override
	public void setIndex(Integer index) {
		this.index = index;
	}

	/**
	 * Sets the label of the uri.
	 * 
	 * @param label
	 *            .
	 */
	@Override
	public void setLabel(String label) {
		this.label = label;
	}

}
