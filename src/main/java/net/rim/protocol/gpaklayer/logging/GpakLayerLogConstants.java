/*
 * Adds attribute names and values looked up through the logger's resources when the class loads.
 */
package net.rim.protocol.gpaklayer.logging;

import net.rim.service.logging.ServiceLogConstants;

public class GpakLayerLogConstants extends ServiceLogConstants {

	/**
	 * Mutable and null until assigned; the logger appends it to every log line.
	 */
	public static String Layer;

	public static final String Attribute_TYPE = GpakLayerLogger
			.getResource("TYPE");

	public static final String Value_Error = GpakLayerLogger
			.getResource("ERROR");
}
