/*
 * Lets DataSourceConfig use PropertyReader over a plain Properties object: the overridden
 * single-key lookup returns the wrapped table's value, or null when the key is absent.
 */
package net.rim.shared.service.jdbc2;

import java.util.Properties;

import net.rim.shared.service.admin.PropertyReader;

class DataSourceConfigAdapter extends PropertyReader {

	final Properties properties;
	final DataSourceConfig owner;

	DataSourceConfigAdapter(DataSourceConfig owner, Properties properties) {
		super();
		this.owner = owner;
		this.properties = properties;
	}

	@Override
	protected String getProperty(String key) {
		return (properties.getProperty(key));
	}
}
