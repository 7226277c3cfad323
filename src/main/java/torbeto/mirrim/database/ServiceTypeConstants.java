package torbeto.mirrim.database;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.service.logging.ServiceLogConstants;

/**
 * Logging attribute names for the type and error of a service message.
 */
public class ServiceTypeConstants extends ServiceLogConstants {

	public static String typeValue;
    public static final String typeKey = ServiceControlManagerLogger.getResource("TYPE");
	public static final String errorKey = ServiceControlManagerLogger.getResource("ERROR");
}
