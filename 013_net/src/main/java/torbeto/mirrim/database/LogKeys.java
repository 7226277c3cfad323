package torbeto.mirrim.database;

import net.rim.service.logging.ServiceLogConstants;

/**
 * Each key is the result of StringDecoder.decode, run once at class load, not necessarily the
 * literal shown.
 */
public class LogKeys extends ServiceLogConstants {
	public static final String srpIdKey = StringDecoder.decode("SRPID");
	public static final String tagKey = StringDecoder.decode("TAG");
	public static final String pingTagKey = StringDecoder.decode("PINGTAG");
	public static final String phaseKey = StringDecoder.decode("PHASE");
	public static final String resultKey = StringDecoder
			.decode("RESULT");
	public static final String sizeKey = StringDecoder
			.decode("SIZE");
	public static final String commandKey = StringDecoder.decode("COMMAND");
	public static final String packetKey = StringDecoder.decode("PACKET");
	public static final String authenticationKey = StringDecoder
			.decode("AUTHENTICATION");
	public static final String authenticatedKey = StringDecoder
			.decode("AUTHENTICATED");
	public static final String notAuthenticatedKey = StringDecoder
			.decode("NOTAUTHENTICATED");

	/**
	 * Mutable and shared process-wide. Nothing here sets it, so it is null until assigned.
	 */
	public static String traceId;

}
