package torbeto.mirrim.gateway;

import java.util.Properties;

/**
 * ChainedProperties class - handles properties to which properties are supplied.
 * 
 * The #getProperty methods will resolve the supplied properties for property values.
 * 
 */
public class ChainedProperties extends Properties {

	/**
	 * Constructor
	 *
	 */
	public ChainedProperties() {
		super();
	}
	
	/**
	 * Constructor
	 * @param properties
	 */
	public ChainedProperties(Properties properties){
		super(properties);
	}

	/*
	 * @see java.util.Properties#getProperty(java.lang.String)
	 */
	public String getProperty(String key) {
		String ref = null;
		
		ref = super.getProperty(key);
		
		while (ref != null) {
			String tmp = super.getProperty(ref.trim());
			
			if (tmp == null) {
				break;
			}
			
			ref = tmp;
		}
		
		if (ref != null) {
			ref = ref.trim();
		}
		
		return ref;
	}
	
	/*
	 * @see java.util.Properties#getProperty(java.lang.String, java.lang.String)
	 */
	public String getProperty(String key, String deflt) {
		String ref = null;
		
		ref = super.getProperty(key);
		
		while (ref != null) {
			String tmp = ref.trim();
			tmp = super.getProperty(tmp);
			
			if (tmp == null) {
				break;
			}
			
			ref = tmp;
		}
		
		ref = (ref == null) ? deflt : ref;
		
		if (ref != null) {
			ref = ref.trim();
		}
		
		return ref;
	}
}
