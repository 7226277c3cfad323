package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class for localization.
 */
public class CertMessages {
    private static final String BUNDLE_NAME = "net.rim.protocol.iplayer.connection.handler.device.pkcs10.messages";

    /**
     * Loaded once when the class initializes; if the bundle cannot be found, getBundle throws and
     * the class fails to initialize.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private CertMessages() {
    }

    /**
     * Get the string for the specified key in the localized resource bundle. Non-localized string values are indicated
     * with exclamation marks surrounding the key.
     *
     * @param key The key for which to get a localized string value
     * @return The localized string value
     */
    public static String getString(final String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, e.g. "title" gives
            // "!title!".
            return '!' + key + '!';
        }
    }
}
