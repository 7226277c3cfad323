package net.rim.protocol.mpaklayer.logging;

import net.rim.service.logging.ServiceLogConstants;

/**
 * The Class MpakLayerLogConstants.
 * 
 * 
 * 
 */
public class MpakLayerLogConstants extends ServiceLogConstants {

	/** The Constant Attribute_TYPE. */
	public static final String Attribute_TYPE = "TYPE";
	
	/** The Layer. */
	public static String Layer;
}
