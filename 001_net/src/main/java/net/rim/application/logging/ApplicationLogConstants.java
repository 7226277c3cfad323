/*
 * Adds to the inherited attribute keys a resource label resolved through
 * ApplicationLogger.getResource.
 */
package net.rim.application.logging;

import net.rim.ippp.platform.core.log.attribute.AttributeKeys;

public class ApplicationLogConstants extends AttributeKeys {
	public static final String applicationResource = ApplicationLogger.getResource("APPLICATION");
}
