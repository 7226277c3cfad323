package net.rim.utility.property;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * <pre>
 * Supports nested properties. A value that is itself the name of another property
 * is resolved to that property's value. For example, with
 * 
 *   A=B
 *   B=C
 *   C=D
 *   
 * both A and B resolve to D.
 * </pre>
 */
public class AdvancedProperties extends Properties
{
    /**
     * Constructs an AdvancedProperties object without any default properties.
     */
    public AdvancedProperties()
    {
        super();
    }

    /**
     * Constructs an AdvancedProperties object with a default properties object. Any properties not found in this object
     * will be pulled from the default object instead.
     * 
     * @param defaults
     *            The default properties.
     */
    public AdvancedProperties(Properties defaults)
    {
        super(defaults);
    }

    /**
     * Returns the value of the property. If the value is itself the name of another property, nested properties will be
     * returned.
     * 
     * @param key
     *            The name of the property.
     * @return The value of the property. For example, with properties
     * 
     *         <pre>
     * A=B
     * B=C
     * 
     * getProperty(A) returns C
     * 
     *         </pre>
     */
    public String getProperty(String key)
    {
        String value = null;
        String nestedValue = null;

        // super.getProperty also consults the defaults given to the constructor, at every step of
        // the chain.
        value = super.getProperty(key);
        Set<String> seen = new HashSet<String>();

        // The chain stops at the first value that is not itself a key, or at the first value already
        // seen in the chain, and that value is returned trimmed.
        while (value != null)
        {
            if (!seen.add(value.trim()))
            {
                return value.trim();
            }
            // Each value is trimmed before it is used as a key, so A=" B " still leads to B. The
            // key passed in is not trimmed.
            nestedValue = super.getProperty(value.trim());
            if (nestedValue == null)
            {
                if (value == null)
                {
                    return null;
                }
                else
                {
                    return value.trim();
                }
            }
            value = nestedValue;
        }

        // Reached only when the key itself is absent.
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
     * Returns the value of the property. If the value is itself the name of another property, nested properties will be
     * returned.
     * 
     * @param key
     *            The name of the property.
     * @param defaultValue
     *            The default property value.
     * @return The value of the property. If not found, the specified default value is returned.
     */
    public String getProperty(String key, String defaultValue)
    {
        // defaultValue is used only when the key itself is absent. Once a chain starts, its last
        // value is returned instead.
        String value = getProperty(key);
        if (value != null)
        {
            return value;
        }
        return (defaultValue == null) ? null : defaultValue.trim();
    }
}
