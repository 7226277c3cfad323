/*
 * A configuration item limited to a fixed set of allowed strings, with a display label for each.
 * normalize clears stored values for single-valued properties, then checks the value against the
 * allowed list. setValue appends the value once the superclass holds one, or clears the list when
 * it holds none. getValue and getLabel use the first stored value, and null means nothing is set.
 */
package net.rim.shared.service.admin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiValueProperty extends ConfigItem {
	private final String[] allowedValues;
	private final Map labelMap;
	private final boolean multiValued;
	private final List values;


	MultiValueProperty(String name, String[] allowedValues, boolean multivalued) {
		this(name, allowedValues, allowedValues, multivalued);
	}


	MultiValueProperty(String name, String[] allowedValues, String[] labels,
	 boolean multivalued) {
		this(name, allowedValues, labels, multivalued, false);
	}


	MultiValueProperty(String name, String[] allowedValues, String[] labels,
	 boolean multivalued, boolean clearable) {
		super(name, clearable);
		this.allowedValues = allowedValues;
		this.multiValued = multivalued;
		values = new ArrayList();
		labelMap = new HashMap();

		// Labels are paired with allowed values by index, so labels must be no longer than
		// allowedValues. For example, allowed {"0","1"} with labels {"Off","On"} maps "0" to
		// "Off". With the three-argument constructor each value is its own label.
		for(int i = 0; i < labels.length; i++) {
			String val = this.allowedValues[i];
			labelMap.put(val, labels[i]);
		}
	}


	public String[] getValues() {
		String[] val = new String[values.size()];
		for(int i = 0; i < values.size(); i++) {
			val[i] = (String) values.get(i);
		}
		return val;
	}


	public String[] getAllowedValues() {
		return allowedValues;
	}


	public Map getLabelMap() {
		return labelMap;
	}


	@Override
	public String getValue() {
		return (values.size() > 0) ? (String) values.get(0) : null;
	}


	public String getLabel() {
		String label = null;
		if(values.size() > 0) {
			String val = (String) values.get(0);
			label = (String) labelMap.get(val);
		}
		return label;
	}


	@Override
	public boolean hasValue() {
		return values.size() > 0;
	}


	public boolean containsValue(String s) {
		return values.contains(s);
	}


	public boolean isMultiValued() {
		return multiValued;
	}


	@Override
	public void setValue(String val) throws MDSConfigurationException {
		super.setValue(val);
		// Calls ConfigItem's hasValue, not this class's list-based override. The append does not
		// check for repeats, so a multi-valued property can hold the same value twice.
		if(super.hasValue()) {
			values.add(val);
		}
		else {
			values.clear();
		}
	}


	@Override
	protected String normalize(String val) throws MDSConfigurationException {
		// The clear happens before the allowed-value check, so a rejected value on a single-valued
		// property still removes the earlier value.
		if(!multiValued) {
			values.clear();
		}
		for(int i = 0; i < allowedValues.length; i++) {
			String allowedVal = allowedValues[i];
			if(allowedVal.equals(val)) {
				return val;
			}
		}
		// The exception carries the property name and the rejected value.
		throw new MDSConfigurationException(name, val);
	}

}
