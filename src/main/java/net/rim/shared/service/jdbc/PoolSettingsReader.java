/*
 * Adapts a Properties object to the PropertyReader base by answering getProperty directly from it;
 * initialize uses it when the properties are not RimPublicProperties.
 */
package net.rim.shared.service.jdbc;

import java.util.Properties;

import net.rim.shared.service.admin.PropertyReader;

class PoolSettingsReader extends PropertyReader {

    final Properties properties;
    final JdbcServiceImpl owner;

    PoolSettingsReader(JdbcServiceImpl owner, Properties properties) {
        this.owner = owner;
        this.properties = properties;
    }

    //reads the value straight from the wrapped properties
    protected String getProperty(String key) {
        return properties.getProperty(key);
    }
    
}
