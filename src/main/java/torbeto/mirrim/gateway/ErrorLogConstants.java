/*
 * Keys for error log entries, each looked up once by name through ServiceControlManagerLogger when
 * the class loads, plus one mutable static error value that every user shares.
 */
package torbeto.mirrim.gateway;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.service.logging.ServiceLogConstants;

/**
 * Log keys for error entries.
 */
public class ErrorLogConstants extends ServiceLogConstants {

	public final static String TYPE_KEY = ServiceControlManagerLogger.getResource("TYPE");

	public final static String ERROR_KEY = ServiceControlManagerLogger.getResource("ERROR");

	public static String errorValue;
}
