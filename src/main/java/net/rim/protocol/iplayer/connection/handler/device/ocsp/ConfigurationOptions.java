package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.util.Enumeration;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspHandlerLogger;

/**
 * This class serves to decouple the configuration options for each status provider from the options, so that
 * you don't have to strip them off before passing them to each provider.
 */
public class ConfigurationOptions
{
  /**
   * Provides access to the options specified in the configuration file.
   */
  private static RimPublicProperties _properties;
  
  /**
   * The state for reading a character.
   */
  private static final int STATE_READING_CHAR = 1;

  /**
   * The state for reading a semicolon.
   */
  private static final int STATE_READING_SEMICOLON = 2;
  
  /**
   * Base key for the configuration file.
   */
  private static final String BASE_PROPERTIES_KEY = "application.handler.StatusProviders.";

  // Get an instance of the Properties object.
  static
  {
    // If the properties instance can't be obtained, _properties stays null and every getter
    // returns null or the given default.
    try
    {
      _properties = RimPublicProperties.getInstance();
    }
    catch (Throwable e)
    {
      OcspHandlerLogger.logStackTraceOfThrowable(e);
    }
  }
  
  /**
   * Needed to prevent class from being instantiated.
   */
  private ConfigurationOptions() {}
  
  /**
   * Gets the key and returns an enumeration of its semicolon-separated values. 
   * @param key Property key to get the values for.
   * @return An enumeration of values in the desired property.
   */
  public static Enumeration getMultivaluedProperty(String key)
  {
    if (_properties != null)
    {
      // Keys are looked up under BASE_PROPERTIES_KEY. For example, key "X" reads
      // "application.handler.StatusProviders.X".
      return parseMultiValuedValue(_properties.getProperty(BASE_PROPERTIES_KEY + key));
    }
    return null; // Just to be safe.
  }

  /**
   * Gets the property value and returns it. Does not attempt to parse the string at all.
   * @param key Property key to get the value for.
   * @return The single value for the specified key.
   */
  public static String getProperty(String key)
  {
    if (_properties != null)
    {
      return _properties.getProperty(BASE_PROPERTIES_KEY + key);
    }
    return null; // Just to be safe.
  }
  
  /**
   * Gets the option from the specified configuration file.
   * @param key Property key to get the value for.
   * @param defaultValue Default value of the property.
   * @return The single truth value for the specified key.
   */
  public static boolean getBooleanProperty(String key,
                                           boolean defaultValue)
  {
    if (_properties != null)
    {
      return _properties.getBooleanProperty(BASE_PROPERTIES_KEY + key, defaultValue);
    }
    return defaultValue; // Just to be safe.
  }
  
  /**
   * Gets a multivalued property for the given provider.
   * @param providerId The provider ID to prepend to the value.
   * @param value The value to prepend to the providerID and get a multivalued property for.
   * @return An enumeration of each value associated with the provider key, NULL if there
   *         are no properties found.
   */
  public static Enumeration getProviderMultivaluedProperty(String providerId, String value)
  {
    if (_properties != null)
    {
      // The provider id and value are joined with a dot. For example, ("OCSP",
      // "UseCertResponders") reads "application.handler.StatusProviders.OCSP.UseCertResponders".
      return parseMultiValuedValue(_properties.getProperty(BASE_PROPERTIES_KEY + providerId + "." + value));
    }
    return null; // Just to be safe.
  }
  
  /**
   * Gets the option from the specified configuration file, pre-pending the providerID.
   * @param providerId The provider ID to prepend to the value.
   * @param value The value to prepend to the providerID and get the value for.
   * @return The single value for the specified key.
   */
  public static String getProviderProperty(String providerId, String value)
  {
    if (_properties != null)
    {
      return _properties.getProperty(BASE_PROPERTIES_KEY + providerId + "." + value);
    }
    return null; // Just to be safe.
  }
  
  /**
   * Gets the value from the specified configuration file, pre-pending the providerID.
   * @param providerId The provider ID to prepend to the value.
   * @param value The value to prepend to the providerID and get the truth value for.
   * @param defaultValue Default value of the property.
   * @return The single truth value for the specified key.
   */
  public static boolean getProviderBooleanProperty(String providerId, 
                                                   String value,
                                                   boolean defaultValue)
  {
    if (_properties != null)
    {
      return _properties.getBooleanProperty(BASE_PROPERTIES_KEY + providerId + "." + value, defaultValue);
    }
    return defaultValue; // Just to be safe.
  }


  
  /**
   * Splits a string on single semicolons; a doubled semicolon stands for a literal semicolon.
   * If a string terminates in a semicolon, that semicolon is discarded.
   * @param value A parsable value, formatted as any other string.
   * @return The parsed values of the String, an empty enumeration for an empty string,
   *         or null if the value is null.
   */
  private static Enumeration parseMultiValuedValue(String value)
  {
    // Sanity check for null and 0-length strings.
    if (value == null)
    {
      // A missing property gives null rather than an empty enumeration, so callers test for null.
      return null;
    }
    else if (value.length() == 0)
    {
      // An empty string yields no values, not one empty value.
      return (new Vector()).elements();
    }
    
    int         valueIndex          = 0;
    int         outputIndex         = 0;
    int         state               = STATE_READING_CHAR;
    final int   length              = value.length();
    // Each input character yields at most one output character, so a buffer of the input length
    // holds any single value and is reused for each one.
    char[]      outputCharValue     = new char[length];
    Vector      valuesVector        = new Vector();
    
    while (valueIndex != length)
    {
      char nextChar = value.charAt(valueIndex);
      
      if (state == STATE_READING_CHAR)
      {
        if (nextChar == ';')
        {
          // The semicolon is held until the next character decides whether it is a separator or
          // the first half of an escaped pair.
          state = STATE_READING_SEMICOLON;
        }
        else  
        {
          outputCharValue[outputIndex++] = nextChar;
        }
        valueIndex++;
      }
      else if (state == STATE_READING_SEMICOLON)
      {
        if (nextChar == ';')
        {
          // A doubled semicolon emits one literal semicolon. For example, "a;;b" gives the single
          // value "a;b".
          outputCharValue[outputIndex++] = nextChar;
          valueIndex++;
          state = STATE_READING_CHAR;
        }
        else
        {
          // End of a value; this character is read again as the start of the next one.
          valuesVector.addElement(new String(outputCharValue,0,outputIndex));
          outputIndex = 0;
          state = STATE_READING_CHAR;
        }
      }   
    }
    
    // The last value is always added. A trailing single semicolon leaves the loop in
    // STATE_READING_SEMICOLON and is dropped, so "a;b;" gives "a" and "b". Likewise, "a;;;b" gives
    // "a;" and "b".
    valuesVector.addElement(new String(outputCharValue,0,outputIndex));
    return valuesVector.elements();
  }
}
