/*
 * Lets PropertyReader's typed getters read a plain Properties during JdbcServiceImpl.init; each
 * lookup goes straight to Properties.getProperty.
 */
package net.rim.shared.service.jdbc;

import java.util.Properties;

import net.rim.shared.service.admin.PropertyReader;

class InitPropertyAdapter extends PropertyReader
{
  final Properties properties;
  final JdbcServiceImpl owner;

  InitPropertyAdapter(JdbcServiceImpl service, Properties props)
  {
    this.owner = service;

    this.properties = props;
  }

  @Override
  protected String getProperty(String key) {
    return this.properties.getProperty(key);
  }
}
