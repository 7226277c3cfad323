/*
 * Gates OCSP log output on one shared static flag, which is loaded once from the
 * application.handler.ocsp.logging property and can be changed at runtime. Messages go to LogBase
 * under the "OCSP" tag.
 */
package net.rim.ippp.ocsp2;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.app.service.gateway.core.server.handler.base.LogBase;

public class OcspLogger extends LogBase {
	private static boolean enabled = false;
	private static final String LOGGING_PROPERTY = "application.handler.ocsp.logging";
	
	static {			
		// Any failure while reading the property leaves logging off.
		try {
			RimPublicProperties publicProperties = RimPublicProperties.getInstance();
			enabled = publicProperties.getBooleanProperty(LOGGING_PROPERTY, enabled);
		} catch (Throwable t) {
		}
	} // static
	
	private static final String LOG_TAG = "OCSP";
	
	/**
	 * Messages logged without a level use level 4.
	 */
	public static void log(String message) {
		log(4, message);
	}
	
	public static void log(int level, String message) {
		if (enabled) {
			log(level, LOG_TAG, message);
		} // if
	}
	
	/**
	 * Stack traces are logged even when the flag is off.
	 */
	public static void logException(Throwable ex) {
		logStackTraceOfThrowable(LOG_TAG, ex);
	}
	
	public static boolean isLoggingEnabled() {
		return enabled;
	} // isLoggingEnabled()
	
	public static void setLoggingEnabled(boolean enable) {
		enabled = enable;
	} // setLoggingEnabled()
	
} // OcspLogger
