/*
 * Lookups treat each found value, trimmed, as a new key until nothing matches, then return the
 * last value trimmed.
 */
package net.rim.ippp.app.common.util.props;

import java.util.Properties;

public class TrimmedProperties extends Properties
{
	public TrimmedProperties()
	{
	}

	public TrimmedProperties(Properties props)
	{
		super(props);
	}

	public String getProperty(String key)
	{
		String val = null;
		String result = null;
		// With a=" b" and b="c", getProperty("a") returns "c".
		for (val = super.getProperty(key); val != null && (result = super.getProperty(val.trim())) != null; val = result)
		{
		}
		return val == null ? null : val.trim();
	}

	public String getProperty(String key, String defaultValue)
	{
		String val = super.getProperty(key);
		while (val != null)
		{
			String nextValue = val.trim();
			String result = super.getProperty(nextValue);
			if (result == null)
			{
				break;
			}
			else
			{
				val = result;
			}
		}
		// The default applies only when the key itself is missing, and it is not followed as a
		// key.
		val = val == null ? defaultValue : val;
		return val == null ? null : val.trim();
	}
}
