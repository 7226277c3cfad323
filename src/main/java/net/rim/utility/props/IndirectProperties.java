/*
 * Resolves a key by treating each value found as another key, following the chain until a value is
 * not itself a key and trimming along the way; with a=b and b=c, getProperty("a") yields "c".
 */
package net.rim.utility.props;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Attempts to obtain properties if they are values for the keys of other
 * properties.
 */
public class IndirectProperties extends Properties {

	public IndirectProperties() {
	}
	
	public IndirectProperties(Properties defaults) {
		super(defaults);
	}
	
	@Override
	public String getProperty(String key) {
		String direct = super.getProperty(key);
		Set<String> seen = new HashSet<String>();
		while (direct != null) {
			// A value seen before means the chain loops, so the search stops and returns that
			// value trimmed; with a=b and b=a, key a gives "b".
			if (!seen.add(direct.trim())) {
				break;
			}
			String value = super.getProperty(direct.trim());
			if (value == null) {
				return direct == null ? null : direct.trim();
			}
			direct = value;
		}
		return direct == null ? null : direct.trim();
	}

	@Override
	public String getProperty(String key, String defaultValue) {
		String direct = super.getProperty(key);
		Set<String> seen = new HashSet<String>();
		while (direct != null) {
			direct = direct.trim();
			if (!seen.add(direct)) {
				break;
			}
			String value = super.getProperty(direct);
			if (value == null) {
				if (direct == null) {
					direct = defaultValue;
				}
				return direct == null ? null : direct.trim();
			}
			direct = value;
		}
		// The default applies only when the key itself is absent.
		if (direct == null) {
			direct = defaultValue;
		}
		return direct == null ? null : direct.trim();
	}
}
