/*
 * Reads provider settings from the shared RimPublicProperties, putting PROVIDERS_PREFIX in front
 * of every name. The global getters use prefix plus name, and the For variants use prefix, entry
 * index, a dot and the name. List values go through splitList, which splits on ';' and treats ';;'
 * as a literal ';'. If the properties could not be obtained when the class loaded, every getter
 * returns null or the caller's default.
 */
package net.rim.ippp.ocsp;

import java.util.Enumeration;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.ocsp2.OcspLogger;

/**
 * Used to enable easy access to the various parameters defining the operation of the
 * OCSP Status Providers.
 */
public class StatusProviderConfig {
    /**
     * Stays null if getInstance throws in the static block; every getter checks for that.
     */
    private static RimPublicProperties properties;

    private static final int SCOPE_GLOBAL       = 1;
    private static final int SCOPE_PER_ENTRY    = 2;

    private static final String PROVIDERS_PREFIX = "application.handler.StatusProviders.";

    static {
        // A failure is logged and swallowed, so loading this class does not fail when the
        // properties instance is unavailable.
        try {
            properties = RimPublicProperties.getInstance();
        } catch (Throwable t) {
            OcspLogger.logException(t);
        }
    }

    private StatusProviderConfig() {
    }  

    /**   
     * Return an Enumeration of the ';'-separated values of the given provider
     * property, or null if the property or the properties are missing.
     */
    public static Enumeration getProviders(String propertyName) {
       if (properties != null) {
          // getProviders("x") looks up application.handler.StatusProviders.x; a missing property
          // gives null and an empty one gives an Enumeration with no elements.
          return splitList(properties.getProperty(PROVIDERS_PREFIX + propertyName));
       }
       else {
          return null;
       }
    }

    /**   
     * Given a String parameter, returns a String equal to the value corresponding
     * to the parameter given (propertyName), or null if there is no such 
     * parameter in the properties file.
     */
    public static String getValue(String propertyName) {
       if (properties != null) {
          return properties.getProperty(PROVIDERS_PREFIX + propertyName);
       }
       else {
          return null;
       }
    }

    /**
     * Given a String parameter, returns the boolean value of the given
     * provider property, or propertyDefault if the properties are not available.
     */
    public static boolean getFlag(String propertyName, boolean propertyDefault) {
        if (properties != null) {
            // propertyDefault is returned here directly only when the properties are unavailable;
            // a missing key is left to getBooleanProperty.
            return properties.getBooleanProperty(PROVIDERS_PREFIX + propertyName, 
                                                 propertyDefault);
        }
        else {
            return propertyDefault;
        }        
    }

    /**   
     * Given the index of one of the entries and the name of the parameter,
     * returns an Enumeration of the ';'-separated values of that parameter,
     * or null if there is no such parameter in the properties file.
     */
    public static Enumeration getProvidersFor(String index, String propertyName) {
       if (properties != null) {
          // For index "1" and name "y", the key is application.handler.StatusProviders.1.y.
          return splitList(properties.getProperty(PROVIDERS_PREFIX + index + "." 
                                                  + propertyName));
       }
       else {
          return null;
       }
    }
    
    /**   
     * Given the index of one of the entries and the name of the parameter,
     * returns a String equal to the value corresponding
     * to the parameter given, or null if there is no such 
     * parameter in the properties file.
     */
    public static String getValueFor(String index, String propertyName) {
       if (properties !=null) {
          return properties.getProperty(PROVIDERS_PREFIX + index + "." 
                                        + propertyName);
       }
       else {
          return null;
       }
    }
        
    /**
     * Given the index of one of the entries and the name of the parameter
     * (entryParam), returns its boolean value, or propertyDefault if the
     * properties are not available.
     */
    public static boolean getFlagFor(String index, String entryParam, 
                                 boolean propertyDefault) {
        if (properties != null) {
            return properties.getBooleanProperty(PROVIDERS_PREFIX + index + "." 
                                                 + entryParam, propertyDefault);
        }
       else {
          return propertyDefault;
       }
        
    }
    
    private static Enumeration splitList(String value) {
        // Null and empty differ: a missing value gives null, and an empty one gives an Enumeration
        // with no elements.
        if (value == null) {
            return null;
        }
        
        if (value.length() == 0) {
            return new Vector().elements();
        }

        // param represents the string to be split up by ';'
        char[] param = new char[value.length()];
        int i = 0;
        int j = 0;

        // states
        final int SINGLE_SEMICOLON = 1;
        final int DOUBLE_SEMICOLON = 2;
        // SINGLE_SEMICOLON reads ordinary characters. DOUBLE_SEMICOLON means one ';' was just
        // seen, and the next character decides whether it was a separator or the first half of an
        // escaped ';'.
        int state = SINGLE_SEMICOLON;

        Vector strings = new Vector();
        char c;

        while(i != value.length() ) {
            c = value.charAt(i);

            if (state == SINGLE_SEMICOLON) {
                if (c == ';') {
                    state = DOUBLE_SEMICOLON;                  
                } else {
                    param[j++] = c;                    
                }
                i++;
            } else if(state == DOUBLE_SEMICOLON) {
                if (c == ';') {
                    param[j++] = ';';
                    state = SINGLE_SEMICOLON;                    
                    i++;
                } else {
                    // reached the end of a string; c is not ';'
                    strings.addElement(new String(param, 0, j));
                    j = 0;
                    state = SINGLE_SEMICOLON;
                }
            }
        }
        // The last value is added even when the input ends in a lone ';'. "a;" yields just "a",
        // while ";a" yields "" and then "a".
        strings.addElement(new String(param, 0, j));
        
        return strings.elements();
    }
}
