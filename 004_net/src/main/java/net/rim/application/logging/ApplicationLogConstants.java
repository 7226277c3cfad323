package net.rim.application.logging;

import net.rim.service.logging.ServiceLogConstants;

/**
 * Shared constants for application logging.
 */

public class ApplicationLogConstants extends ServiceLogConstants {

	/**
	 * Set once when the class initializes, so any exception from getResource makes the class
	 * unusable.
	 */
	public static final String applicationResource;

	static {
		
		// fetch the resource string ID
		applicationResource = ApplicationLogger
				.getResource("APPLICATION");
	}
}
