package torbeto.mirrim.database;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Properties whose values may name other keys; a lookup follows such
 * references until a value no longer resolves to another key.
 */
public class ResolvingProperties extends Properties
{
    public ResolvingProperties() 
    {
        super();
    }
    
    public ResolvingProperties(Properties defaults)
    {
        super(defaults);
    }
    
    /**
     * Follows values that are themselves keys, using the trimmed value as the next key. With a=b
     * and b=c (and no key c) the result is "c". A cycle such as a=b, b=a stops at the first
     * repeated key.
     */
    public String getProperty(String key)
    {
        String value;
        String next;
        Set<String> seen = new HashSet<String>();
        
        value = super.getProperty(key);
    
        while (value != null)
    	{
            if (!seen.add(value.trim()))
            {
                break;
            }
            next = super.getProperty(value.trim());
            if (next == null)
            {
                return (value == null)?null:value.trim();
            }    
            value = next;
    	}

        return (value == null)?null:value.trim();
    }
    
    /**
     * The default applies only when the first key is missing. Once a value is found, the last
     * value in the chain is returned instead.
     */
    public String getProperty(String key, String defaultValue)
    {
        String value;
        String next;
        Set<String> seen = new HashSet<String>();
       
        value = super.getProperty(key);
        while (value != null)
        {
            value = value.trim();
            if (!seen.add(value))
            {
                break;
            }
            next = super.getProperty(value);
            if (next == null)
            {
                if (value == null)
                {
                    value = defaultValue;
                }    
                return (value == null)?null:value.trim();
            }
            value = next;
        }

        if (value == null)
        {
            value = defaultValue;
        }
        return (value == null)?null:value.trim();
    }
}
