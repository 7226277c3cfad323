package net.rim.utility.property;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 * <pre>
 * Redefined so that setProperty() has no effect.
 * </pre>
 */
public class ReadOnlyProperties extends Properties
{
    // Need to create default Properties separate from the desired Properties

    private Properties delegate = null;

    /**
     * Constructs an ReadOnlyProperties object with a default properties object.
     * 
     * 
     */
    public ReadOnlyProperties(Properties desired, Properties defaults)
    {
        // The inherited table stays empty and every value lives in the delegate, so only the
        // methods overridden here see them.
        super();
        // desired is copied into the delegate now, so later changes to it are not seen. defaults
        // is consulted on each lookup.
        delegate = new Properties(defaults);
        delegate.putAll(desired);
    }

    /**
     * Returns the value of the property.
     * 
     * @param key
     *            The name of the property.
     * @return The value of the property.
     */
    public String getProperty(String key)
    {
        // Unlike AdvancedProperties, the key is trimmed too. A null key throws
        // NullPointerException.
        String value = delegate.getProperty(key.trim());
        if (value == null)
        {
            return null;
        }
        else
        {
            return value.trim();
        }
    }

    /**
     * Returns the value of the property.
     * 
     * @param key
     *            The name of the property.
     * @param defaultValue
     *            The default property value.
     * @return The value of the property. If not found, the specified default value is returned.
     */
    public String getProperty(String key, String defaultValue)
    {
        String value = delegate.getProperty(key.trim());
        if (value == null)
        {
            value = defaultValue;
        }
        if (value == null)
        {
            return null;
        }
        else
        {
            return value.trim();
        }
    }

    /**
     * Prints the properties to the specified stream.
     * 
     * @param out
     *            The output stream.
     */
    public void list(PrintStream out)
    {
        // Lists the entries from defaults as well as the desired ones.
        delegate.list(out);
    }

    /**
     * Prints the properties to the specified writer.
     * 
     * @param out
     *            The output stream
     */
    public void list(PrintWriter out)
    {
        delegate.list(out);
    }

    /**
     * Ignores the specified input stream; the properties cannot be loaded.
     * 
     * @param in
     *            The input stream
     */
    public void load(InputStream in)
    {
        // do nothing
    }

    /**
     * Returns an enumeration of the property names.
     * 
     * @return An enumeration of the property names.
     */
    public Enumeration propertyNames()
    {
        // Includes names that exist only in defaults.
        return delegate.propertyNames();
    }

    /**
     * Does nothing, to prevent objects from setting values.
     * 
     * @param key
     *            Not used.
     * @param value
     *            The desired value.
     * @return The value desired.
     */
    public Object setProperty(String key, String value)
    {
        // do nothing, to prevent objects from setting values
        return value;
    }

    /**
     * Stores the properties to the specified output stream.
     * 
     * @param out
     *            The output stream.
     * @param header
     *            The header to add to the output.
     * @throws IOException
     */
    public void store(OutputStream out, String header) throws IOException
    {
        // Writes only the desired entries. Values held only in defaults are not stored.
        delegate.store(out, header);
    }
}
