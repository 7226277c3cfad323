/*
 * Holds one named server configuration. Its parts are a map of ConfigItem properties keyed by
 * name, a ConfigRegistry of per-protocol domain configurations that is given this object, and a
 * ServerCache for AS client settings. Properties are set by name, and a key not yet held is
 * created through MDSPropertyFactory. While watchers are enabled, a ValueHistory is created for
 * each added property. Iterating the object yields its ConfigItem values, which toString and
 * copyTo walk.
 */
package net.rim.shared.service.admin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rim.shared.service.asserver.ServerCache;

public class MDSConfiguration extends ConfigurationBase
  implements Iterable
{
  private final Map mdsProperties;
  private final ConfigRegistry domainConfigs;
  private String name;
  private boolean isNew = false;

  private boolean propertyWatchersEnabled = true;

  private ServerCache asClientConfig;

  public static PropertyFilter createGlobalDomain() {
    // Uses 0 as the expected incoming port.
    return createGlobalDomain(0);
  }

  public static PropertyFilter createGlobalDomain(int expectedIncomingPort) {
    return new FixedPriorityFilter(expectedIncomingPort);
  }

  public MDSConfiguration() {
    // Uses the name "DEFAULT" and marks the configuration as not new.
    this("DEFAULT", false);
  }

  public MDSConfiguration(String name) {
    this(name, false);
  }

  public MDSConfiguration(String name, boolean isNew) {
    this.name = name;
    this.isNew = isNew;

    this.asClientConfig = new ServerCache();
    this.mdsProperties = new HashMap();
    this.domainConfigs = new ConfigRegistry(this);
  }

  public AdminConfigEntry getConfig(ProtocolType protocolType, String valueKey)
  {
    return this.domainConfigs.getConfig(protocolType, valueKey);
  }

  public List getConfig(ProtocolType protocolType) {
    return this.domainConfigs.getConfig(protocolType);
  }

  // A wildcard filter is served by this configuration itself
  public AdminConfigEntry createConfig(ProtocolType protocolType, PropertyFilter pf) {
    return pf.isWildcard() ? this : this.domainConfigs.createConfig(protocolType, pf);
  }

  public void removeDomainConfigs()
  {
    this.domainConfigs.clear();
  }

  public void setUsePropertyWatchers(boolean value)
  {
    this.propertyWatchersEnabled = value;
  }

  public boolean usePropertyWatchers() {
    return this.propertyWatchersEnabled;
  }

  boolean isNew() {
    return this.isNew;
  }

  void setIsNew(boolean value) {
    this.isNew = value;
  }

  public String getName() {
    return this.name;
  }

  @Override
  public void addMDSProperty(ConfigItem mdsProperty)
  {
    // The flag is read only when a property is added. Turning it off later leaves histories
    // already created in place.
    if (this.propertyWatchersEnabled) {
      new ValueHistory(mdsProperty);
    }
    this.mdsProperties.put(mdsProperty.getName(), mdsProperty);
  }

  @Override
  public ConfigItem getMDSProperty(String key) {
    return (ConfigItem)this.mdsProperties.get(key);
  }

  public void setPropertyValue(String key, String value)
    throws MDSConfigurationException
  {
    setPropertyValue(key, value, false);
  }

  /**
   * When confirm is true, the history of a property already held is reset. For a property newly
   * created from the factory, confirm has no effect. A key the factory does not know is ignored
   * without an exception.
   */
  public void setPropertyValue(String key, String value, boolean confirm)
    throws MDSConfigurationException
  {
    ConfigItem mdsProp = getMDSProperty(key);

    if (mdsProp != null) {
      mdsProp.setValue(value);
      if (confirm) {
        ValueHistory history = mdsProp.getValueHistory();
        if (history != null) history.reset();
      }
      return;
    }

    mdsProp = MDSPropertyFactory.getMDSProperty(key);
    if (mdsProp != null) {
      mdsProp.setValue(value);
      addMDSProperty(mdsProp);
      return;
    }
  }

  public Iterable getPropertyNames() {
    return this.mdsProperties.keySet();
  }

  @Override
  public Iterator iterator() {
    return this.mdsProperties.values().iterator();
  }

  public String getWebURL()
  {
    StringBuilder buf = new StringBuilder();

    buf.append("http://");
    buf.append(getMDSProperty("WebServer.listen.host"));

    buf.append(':');
    ConfigItem listenPort = getMDSProperty("WebServer.listen.port");

    if (listenPort == null) buf.append("8080"); else
      buf.append(listenPort);

    return buf.toString();
  }

  @Override
  public String toString() {
    StringBuilder str = new StringBuilder();
    // Lines follow HashMap order, which is not defined.
    for (ConfigItem prop : (Iterable<ConfigItem>) this) {
      str.append(prop.getName()).append(" = ");
      str.append(prop.getValue()).append('\n');
    }

    return str.toString();
  }

  /**
   * Values go through setPropertyValue, so the target creates any property it lacks through the
   * factory. A property that fails is skipped, and the domain configurations are copied after all
   * properties.
   */
  public void copyTo(MDSConfiguration config)
  {
    for (ConfigItem prop : (Iterable<ConfigItem>) this)
      try {
        config.setPropertyValue(prop.getName(), prop.getValue());
      }
      catch (MDSConfigurationException e)
      {
      }
    this.domainConfigs.copyTo(config.domainConfigs);
  }

  public void setName(String name) {
    this.name = name;
  }

  public ServerCache getASClientConfig() {
    return this.asClientConfig;
  }

  public void setASClientConfig(ServerCache asClientConfig) {
    this.asClientConfig = asClientConfig;
  }
}
