/*
 * Collects log attribute key strings, each looked up once and held as a static final, beside one
 * writable static, traceId.
 */
package torbeto.mirrim.database;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.service.logging.ServiceLogConstants;

/**
 * Each key is the result of ServiceControlManagerLogger.getResource, run once at class load, not necessarily the
 * literal shown.
 */
public class LogKeys extends ServiceLogConstants {
	public static final String srpIdKey = ServiceControlManagerLogger.getResource("SRPID");
	public static final String tagKey = ServiceControlManagerLogger.getResource("TAG");
	public static final String pingTagKey = ServiceControlManagerLogger.getResource("PINGTAG");
	public static final String phaseKey = ServiceControlManagerLogger.getResource("PHASE");
	public static final String resultKey = ServiceControlManagerLogger.getResource("RESULT");
	public static final String sizeKey = ServiceControlManagerLogger.getResource("SIZE");
	public static final String commandKey = ServiceControlManagerLogger.getResource("COMMAND");
	public static final String packetKey = ServiceControlManagerLogger.getResource("PACKET");
	public static final String authenticationKey = ServiceControlManagerLogger.getResource("AUTHENTICATION");
	public static final String authenticatedKey = ServiceControlManagerLogger.getResource("AUTHENTICATED");
	public static final String notAuthenticatedKey = ServiceControlManagerLogger.getResource("NOTAUTHENTICATED");

	/**
	 * Not final and given no initial value, so it reads null until some caller assigns it; any
	 * assignment is seen by all code using the class.
	 */
	public static String traceId;

}
