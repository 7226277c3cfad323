package torbeto.mirrim.gateway;

import net.rim.service.logging.ServiceLogConstants;

/**
 * Log keys for error entries.
 */
public class ErrorLogConstants extends ServiceLogConstants {

	public final static String TYPE_KEY = ResourceLookup.getResource("TYPE");

	public final static String ERROR_KEY = ResourceLookup.getResource("ERROR");

	public static String errorValue;
}
