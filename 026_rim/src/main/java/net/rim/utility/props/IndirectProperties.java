package net.rim.utility.props;

import java.util.Properties;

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
		while (direct != null) {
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
		while (direct != null) {
			direct = direct.trim();
			String value = super.getProperty(direct);
			if (value == null) {
				if (direct == null) {
					direct = defaultValue;
				}
				return direct == null ? null : direct.trim();
			}
			direct = value;
		}
		if (direct == null) {
			direct = defaultValue;
		}
		return direct == null ? null : direct.trim();
	}
}
