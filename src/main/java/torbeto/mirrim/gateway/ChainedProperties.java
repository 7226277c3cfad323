package torbeto.mirrim.gateway;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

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
		Set<String> seen = new HashSet<String>();
		
		while (ref != null) {
			if (!seen.add(ref.trim())) {
				break;
			}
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
		Set<String> seen = new HashSet<String>();
		
		while (ref != null) {
			String tmp = ref.trim();
			if (!seen.add(tmp)) {
				break;
			}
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
