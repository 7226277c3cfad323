package net.rim.shared.service.monitor.report.hub;

import java.util.Properties;

/**
 * A convenience class for adding a prefix to a key before adding/reading/checking for it in a Properties object.
 */
public class PrefixedProperties extends Properties {

  /**
   * Creates an empty property list with the specified defaults.
   * @param props the defaults
   */
  public PrefixedProperties(Properties props) {
    // Lookups that miss fall through to the defaults, still with the prefixed key. For example,
    // getProperty("a.b") reads "bhs.a.b".
    super(props);
  }

  /** Adds prefix to the beginning of the key before adding it to the properties object. */
  @Override
  public Object setProperty(String key, String value) {
    return super.setProperty("bhs." + key, value);
  }

  /** Adds prefix to the beginning of the key before getting the property from the properties object. */
  @Override
  public String getProperty(String key) {
    return super.getProperty("bhs." + key);
  }

  /** Adds prefix to the beginning of the key before getting the property from the properties object. */
  @Override
  public String getProperty(String key, String defaultValue) {
    return super.getProperty("bhs." + key, defaultValue);
  }

  /** Adds prefix to the beginning of the key before checking for it in the properties object. */
  @Override
  public boolean containsKey(Object key) {
    // Going through getProperty means keys held only in the defaults count too. Methods that are
    // not overridden, such as get, still use the keys exactly as stored.
    return super.getProperty("bhs." + key) != null;
  }
}
