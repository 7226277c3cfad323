package net.rim.shared.service.admin;

import java.util.concurrent.TimeUnit;

import net.rim.utility.executor.TimeSpan;

/**
 * Typed property reads built on one abstract string lookup that subclasses supply. The public
 * getters trim, parse and fall back to a default when a value is missing, unparsable, or outside a
 * required range or sign.
 */
public abstract class PropertyReader {
	public String getProperty(String key, String defaultValue) {
		return getProperty(key.trim(), defaultValue, false);
	}


	public String getProperty(String key, String defaultValue,
	 boolean checkSystemProperties) {
		String normalizedKey = key.trim();
		String value = getProperty(normalizedKey);

		if(value == null) {
			// optionally fall back to the system properties
			if(checkSystemProperties) {
				// The system property lookup uses the untrimmed key, while the store lookup used
				// the trimmed one. A blank system value is ignored.
				String systemValue = System.getProperties().getProperty(key);
				if(systemValue != null && systemValue.length() > 0) {
					value = systemValue;
				}
			}
			if(value == null) {
				value = defaultValue;
			}
		}
		return value;
	}


	public boolean getBooleanProperty(String key, boolean defaultValue) {
		boolean value = defaultValue;
		String sValue = getProperty(key);
		if(sValue != null) {
			// Any text other than "true" in any case gives false, not the default.
			value = Boolean.valueOf(sValue.trim()).booleanValue();
		}
		return value;
	}


	public long getLongProperty(String key, long defaultValue) {
		return getLongProperty(key, 10, defaultValue);
	}


	protected abstract String getProperty(String name);


	public long getLongProperty(String key, int radix, long defaultValue) {
		long value = defaultValue;
		String sValue = getProperty(key);
		if(sValue != null) {
			try {
				// For example, radix 16 and "ff" give 255. Text that cannot be parsed keeps the
				// default.
				value = Long.parseLong(sValue.trim(), radix);
			}
			catch(NumberFormatException e) {
			}
		}
		return value;
	}


	public int getIntProperty(String key, int defaultValue) {
		// The cast keeps the low 32 bits, so 4294967297 becomes 1.
		return (int) getLongProperty(key, defaultValue);
	}


	public int getIntProperty(String key, int defaultValue, int min, int max) {
		return (int) getLongProperty(key, defaultValue, min, max);
	}


	public int getNonNegativeIntProperty(String key, int defaultValue) {
		return (int) getNonNegativeLongProperty(key, defaultValue);
	}


	public long getNonNegativeLongProperty(String key, long defaultValue) {
		// A negative default is raised to 0, so the result is never negative. For example, "-5"
		// with default 7 gives 7.
		if(defaultValue < 0) {
			defaultValue = 0;
		}
		long value = defaultValue;
		String sValue = getProperty(key);
		if(sValue != null) {
			try {
				value = Long.parseLong(sValue.trim());
				if(value < 0) {
					value = defaultValue;
				}
			}
			catch(NumberFormatException e) {
			}
		}
		return value;
	}


	public long getLongProperty(String key, long defaultValue, long min,
	 long max) {
		long value = defaultValue;
		String sValue = getProperty(key);
		if(sValue != null) {
			try {
				value = Long.parseLong(sValue.trim());
			}
			catch(NumberFormatException e) {
			}
			// The bounds are inclusive. With min 1 and max 10, "20" gives the default, and so does
			// unparsable text.
			if(value < min || value > max) {
				value = defaultValue;
			}
		}
		return value;
	}


	public TimeSpan getDurationProperty(String propName, TimeUnit orLongerUnit,
	 TimeSpan defaultValue) {
		// The two-argument form trims the key but not the value, so " 5" fails to parse and gives
		// the default.
		String sValue = getProperty(propName, null);
		if(sValue == null) {
			return defaultValue;
		}
		else {
			try {
				return new TimeSpan(Long.parseLong(sValue), orLongerUnit);
			}
			catch(NumberFormatException e) {
				return defaultValue;
			}
		}
	}


}
