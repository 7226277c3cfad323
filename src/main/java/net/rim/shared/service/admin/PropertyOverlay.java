/*
 * A layer of configuration items tied to a ConfigRegistry and chosen by a filter. Lookups check
 * this layer first and then fall back to the registry's default configuration.
 */
package net.rim.shared.service.admin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class PropertyOverlay extends ConfigurationBase {
	final PropertyFilter filter;
	private final Map properties;
	final ConfigRegistry owner;


	PropertyOverlay(ConfigRegistry owner, PropertyFilter filter) {
		this.owner = owner;
		this.filter = filter;
		properties = new HashMap();
	}

	@Override
	public ConfigItem getMDSProperty(String name) {
		ConfigItem prop = (ConfigItem) properties.get(name);
		if(prop == null) {
			prop = owner.defaultConfig.getMDSProperty(name);
		}
		return prop;
	}

	// Add or replace a property value in the overlay
	@Override
	public void addMDSProperty(ConfigItem prop) {
		if(owner.defaultConfig.usePropertyWatchers()) {
			ValueHistory impact = new ValueHistory(prop);
		}
		// A property with the same name replaces the earlier one in this layer.
		properties.put(prop.getName(), prop);
	}

	// Add all of properties in this overlay to a given overlay
	public void copyTo(PropertyOverlay destination) {
		Iterator iter = properties.values().iterator();
		while(iter.hasNext()) {
			ConfigItem prop = (ConfigItem) iter.next();
			try {
				// Uses the destination's name-and-value overload, so each value is checked again
				// there. Values rejected with MDSConfigurationException are skipped silently and
				// copying goes on.
				destination.addMDSProperty(prop.getName(), prop.getValue());
			}
			catch(MDSConfigurationException e) {
			}
		}
	}

}
