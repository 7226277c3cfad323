/*
 * Reads status provider settings from the shared RimPublicProperties instance, prefixing every key
 * with application.handler.StatusProviders. and, for scoped lookups, with the scope name and a
 * dot. Each lookup falls back to null or the caller's default when the properties could not be
 * obtained at class load. URL lists are single properties split on semicolons by parseUrlList,
 * where a doubled semicolon stands for a literal one.
 */
package net.rim.ippp.frame;

import java.util.Enumeration;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.ocsp.status.log.OcspLogger;

/**
 * Boxes up all lookups to and from the CRL/OCSP settings.
 */
public class StatusProviderConfig {

    /** Shared property set. */
    private static RimPublicProperties properties = null;

    /** Parser state while accumulating a URL. */
    private static final int STATE_PROCESS = 1;

    /** Parser state after a semicolon. */
    private static final int STATE_ESCAPE = 2;

    /** Prefix of all status provider properties. */
    private static final String PROPERTY_PREFIX = "application.handler.StatusProviders.";

    static {
        // Any failure while obtaining the properties, errors included, is logged and leaves
        // properties null for the life of the class; every getter below then returns null or its
        // default instead of throwing.
        try {
            properties = RimPublicProperties.getInstance();
        } catch (Throwable throwable) {
            // We won't be able to obtain the properties, but everything will
            // still work just fine, albeit from the default values.
            OcspLogger.logThrowable(throwable);
        }
    }

    /** Keeps people from instantiating this class. */
    private StatusProviderConfig() {
    }

    /**
     * Looks up the given URLs property in the running configuration.
     *
     * @param property
     *            Name of the property to look up.
     * @return Enumeration containing the given property.
     */
    public static Enumeration getProviderUrls(String property) {
        if (properties != null) {
            // Returns null both when the properties are unavailable and when the key is absent, so
            // callers cannot tell the two apart; an empty value gives an empty enumeration
            // instead.
            return parseUrlList(properties.getProperty(PROPERTY_PREFIX + property));
        } else {
            return null;
        }
    }

    /**
     * Looks up the given value property in the running configuration.
     *
     * @param property
     *            Name of the property to look up.
     * @return String containing the given property.
     */
    public static String getProviderValue(String property) {
        if (properties != null) {
            return properties.getProperty(PROPERTY_PREFIX + property);
        } else {
            return null;
        }
    }

    /**
     * Looks up the given Boolean property in the running configuration.
     *
     * @param property
     *            Name of the property to look up.
     * @param defaultValue
     *            Value to use as a default if the property wasn't found.
     * @return The property's value, or the default.
     */
    public static boolean getProviderFlag(String property, boolean defaultValue) {
        if (properties != null) {
            return properties.getBooleanProperty(PROPERTY_PREFIX + property, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Looks up the given URLs property within the given scope.
     *
     * @param scope
     *            Name of the scope to look up against.
     * @param property
     *            Name of the property to look up.
     * @return Enumeration containing the given property.
     */
    public static Enumeration getScopedProviderUrls(String scope, String property) {
        if (properties != null) {
            // Example: scope "A" and property "B" look up application.handler.StatusProviders.A.B.
            return parseUrlList(properties.getProperty(PROPERTY_PREFIX + scope + "." + property));
        } else {
            return null;
        }
    }

    /**
     * Looks up the given value property within the given scope.
     *
     * @param scope
     *            Name of the scope to look up against.
     * @param property
     *            Name of the property to look up.
     * @return String containing the given property.
     */
    public static String getScopedProviderValue(String scope, String property) {
        if (properties != null) {
            return properties.getProperty(PROPERTY_PREFIX + scope + "." + property);
        } else {
            return null;
        }
    }

    /**
     * Looks up the given Boolean property within the given scope.
     *
     * @param scope
     *            Name of the scope to look up against.
     * @param property
     *            Name of the property to look up.
     * @param defaultValue
     *            Value to use as a default if the property wasn't found.
     * @return The property's value, or the default.
     */
    public static boolean getScopedProviderFlag(String scope, String property, boolean defaultValue) {
        if (properties != null) {
            return properties.getBooleanProperty(PROPERTY_PREFIX + scope + "." + property, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Cracks open a semicolon-separated list of URLs.
     *
     * @param list
     *            Contents of a semicolon-separated URL list, or null to indicate that the property wasn't found.
     * @return An Enumeration of URLs given in the provided list, or null to indicate the property wasn't found.
     */
    private static Enumeration parseUrlList(String list) {
        // If no property was found, return null instead of an empty collection.
        if (list == null) {
            return null;
        }
        // If there was an empty string found, return an empty collection, just
        // so the caller can avoid bothering with null values.
        if (list.length() == 0) {
            return new Vector().elements();
        }
        // input collects the decoded characters at outputIndex, and each input character adds at
        // most one, so a buffer of the input's length cannot overflow.
        int length = list.length();
        char[] input = new char[length];
        Vector urls = new Vector();
        // The machine starts in the normal processing state.
        int state = STATE_PROCESS;
        int inputIndex = 0;
        int outputIndex = 0;
        // Process the entire input string.
        while (true) {
            // At the end the buffer is always added, whatever the state, so a trailing single
            // semicolon adds no empty URL: "a;" gives just "a".
            if (inputIndex == length) {
                // We hit the end of the input, so whatever was processed is
                // expected to be a final URL to add to the list.
                urls.addElement(new String(input, 0, outputIndex));
                break;
            }
            char inChar = list.charAt(inputIndex);
            if (state == STATE_PROCESS) {
                // We're currently processing, see if we have to escape anything.
                if (inChar == ';') {
                    // A semicolon in mid-parse means we should enter the escaped
                    // state, where another semicolon is kept as a literal one and
                    // anything else ends the URL.
                    state = STATE_ESCAPE;
                } else {
                    // Otherwise, keep accumulating.
                    input[outputIndex++] = inChar;
                }
                ++inputIndex;
            } else {
                // Otherwise we're right after a semicolon.
                if (inChar == ';') {
                    // If we escaped a semicolon, we store a single semicolon and
                    // go back into processing mode.
                    input[outputIndex++] = inChar;
                    ++inputIndex;
                    // Example: "a;;b" gives the single URL "a;b".
                    state = STATE_PROCESS;
                } else {
                    // Otherwise we terminated a URL, so process out what we have.
                    String nextUrl = new String(input, 0, outputIndex);
                    // A leading or lone separator can produce empty URLs: ";b" gives "" and then
                    // "b".
                    urls.addElement(nextUrl);
                    // Handle the current character as if we were in processing
                    // mode, but in a fresh buffer.
                    outputIndex = 0;
                    // inputIndex is not advanced here, so the next pass rereads this character in
                    // processing state: "a;b" gives "a" and then "b".
                    state = STATE_PROCESS;
                }
            }
        }
        // For any non-empty input the enumeration holds at least one URL.
        return urls.elements();
    }
}
