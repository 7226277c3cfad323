package net.rim.shared.agent.cod;

import net.rim.shared.SharedLogger;

/**
 * A registry for code file provider
 * 
 */
public class CodProviderRegistry {
	
	private static CodProvider codProvider=null;

	/**
	 * Only one provider is held, and a new one replaces the old. Passing null unregisters, and the
	 * log then names the provider being dropped.
	 */
	public static void setCodProvider(CodProvider provider) {	
		if(provider != null) {
			SharedLogger.log(3, "Register cod provider:" + provider.getName());
		} else {
			SharedLogger.log(3, "Unregister cod provider:" + (codProvider!=null ? codProvider.getName() : ""));			
		}
		
		codProvider = provider;
	}

	/**
	 * Returns the registered cod provider.
	 * 
	 * @return - the registered provider, or null if none is set
	 */
	public static CodProvider getCodProvider() {
		return codProvider;
	}
}
