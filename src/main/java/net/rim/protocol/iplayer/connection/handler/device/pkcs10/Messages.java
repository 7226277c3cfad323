/*
 * Looks up strings for this package from a resource bundle loaded once when the class is first
 * used; a missing key returns the key wrapped in exclamation marks, so "title" becomes "!title!",
 * instead of throwing.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "net.rim.protocol.iplayer.connection.handler.device.pkcs10.messages";

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {}

    public static String getString(final String key)
    {
        try
        {
            return BUNDLE.getString(key);
        }
        catch(final MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}
