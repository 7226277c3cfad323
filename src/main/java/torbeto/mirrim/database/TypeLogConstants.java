package torbeto.mirrim.database;

import net.rim.service.logging.ServiceLogConstants;

/**
 * Logging attribute name for the type of a service message.
 */
public class TypeLogConstants extends ServiceLogConstants {

	public static String type; 
    public static final String typeKey = "TYPE";
}
