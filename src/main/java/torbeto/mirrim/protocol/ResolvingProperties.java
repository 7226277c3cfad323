package torbeto.mirrim.protocol;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * <p>
 * Properties whose values may name other keys of the same Properties object;
 * such references are followed until a value is not itself a key.
 * </p>
 */
public class ResolvingProperties extends Properties {

	public ResolvingProperties() {
		super();
	}

	public ResolvingProperties(Properties defaults) {
		super(defaults);
	}

	/**
	 * <p>
	 * Looks up the value for the key and, as long as the trimmed value is itself a key,
	 * follows it to that key's value.
	 * </p>
	 * @param key key for the requested value.
	 * @return the trimmed resolved value, or null.
	 */
	@Override
	public String getProperty(String key) {
		// Example: with a=" b" and b="c", getProperty("a") returns "c". Lookups go through super,
		// so defaults can also supply links in the chain.
		String value;
		Set<String> seen = new HashSet<String>();
		value = super.getProperty(key);
		while (value != null) {
			String valueLookup;
			valueLookup = value.trim();
			if (!seen.add(valueLookup)) {
				break;
			}
			valueLookup = super.getProperty(valueLookup);
			if (valueLookup == null) {
				// The value is trimmed only when it is returned; the key lookups above use the
				// trimmed form.
				return value == null ? null : value.trim();
			}
			value = valueLookup;
		}
		return value == null ? null : value.trim();
	}

	/**
	 * <p>
	 * Looks up the value for the key and, as long as the trimmed value is itself a key,
	 * follows it to that key's value.
	 * </p>
	 * @param key String to be looked up.
	 * @param defaultValue If lookup fails, return this.
	 * @return the trimmed resolved value, or the trimmed default.
	 */
	@Override
	public String getProperty(String key, String defaultValue) {
		String value;
		value = super.getProperty(key);
		Set<String> seen = new HashSet<String>();
		while (value != null) {
			value = value.trim();
			if (!seen.add(value)) {
				break;
			}
			String valueLookup;
			valueLookup = super.getProperty(value);
			if (valueLookup == null) {
				defaultValue = defaultValue == null? null : defaultValue.trim();
				return value == null? defaultValue : value;
			} else {
				value = valueLookup;
			}
		}
		// The default is used only when the key itself is missing. It is trimmed but never
		// followed as a key.
		if (value == null) {
			value = defaultValue;
		}
		return value == null ? null : value.trim();
	}
}
