/*
 * A multi-value configuration property whose allowed values are numeric strings. It reports its
 * raw value as an Integer and defaults to "-1".
 */
package net.rim.shared.service.admin;

public class IntegerProperty extends MultiValueProperty {

	IntegerProperty(String name, String[] allowedValues, boolean multivalued) {
		this(name, allowedValues, allowedValues, multivalued);
	}


	IntegerProperty(String name, String[] allowedValues, String[] labels,
	 boolean multivalued) {
		this(name, allowedValues, labels, multivalued, false);
	}


	IntegerProperty(String name, String[] allowedValues, String[] labels,
	 boolean multivalued, boolean clearable) {
		super(name, allowedValues, labels, multivalued, clearable);
	}


	@Override
	Object getRawValue() {
		// Parses the superclass's string raw value. A non-numeric string makes the Integer
		// constructor throw NumberFormatException.
		return new Integer((String) super.getRawValue());
	}


	@Override
	protected String getDefaultValue() {
		return "-1";
	}

}
