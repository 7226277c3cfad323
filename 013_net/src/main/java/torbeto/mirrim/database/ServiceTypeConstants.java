package torbeto.mirrim.database;

import net.rim.service.logging.ServiceLogConstants;

/**
 * Logging attribute names for the type and error of a service message.
 */
public class ServiceTypeConstants extends ServiceLogConstants {

	public static String typeValue;
    public static final String typeKey = StringCodec.decode("TYPE");
	public static final String errorKey = StringCodec.decode("ERROR");
}
