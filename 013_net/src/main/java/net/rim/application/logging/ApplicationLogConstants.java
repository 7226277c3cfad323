/*
 * Holds the logging resource name for the application layer, looked up once by the "APPLICATION"
 * key when the class loads.
 */
package net.rim.application.logging;

import net.rim.service.logging.ServiceLogConstants;

public class ApplicationLogConstants extends ServiceLogConstants {

	/**
	 * Logging resource name.
	 */
	public static final String applicationResource = ApplicationLogger.getResource("APPLICATION");
}
