/*
 * Log attribute labels and values for the MDP layer, each text fetched by key from the log message
 * table through MdpLayerLogger.getResource. Constants used elsewhere but not declared here, such
 * as Attribute_LAYER, Attribute_EVENT and Attribute_STATUS, are inherited from
 * ServiceLogConstants; Layer is a settable name the logger prints on every line.
 */
package net.rim.protocol.mdplayer.logging;

import net.rim.service.logging.ServiceLogConstants;

/*
 * MDP Layer Log Constants
 */
public class MdpLayerLogConstants extends ServiceLogConstants
{

	//Common format parts
	public static String Layer;
	
	//Attributes
	public static final String Attribute_COMMAND = MdpLayerLogger
			.getResource("COMMAND");
	/**
	 * Being static final, each text is looked up once when the class initialises and does not
	 * follow later changes to the message table.
	 */
	public static final String Attribute_REFERENCEID = MdpLayerLogger
			.getResource("REFERENCEID");
	public static final String Attribute_SEQUENCENUMBER = MdpLayerLogger
			.getResource("SEQUENCENUMBER");
	public static final String Attribute_TYPE = MdpLayerLogger.getResource(
			"TYPE");
	public static final String Attribute_SOURCEROUTINGPOINT = MdpLayerLogger
			.getResource("SOURCEROUTINGPOINT");
	public static final String Attribute_DESTINATIONROUTINGPOINT = MdpLayerLogger
			.getResource("DESTINATIONROUTINGPOINT");
	public static final String Attribute_MOREFLAG = MdpLayerLogger.getResource(
			"MOREFLAG");
	public static final String Attribute_ACKREQUIRED = MdpLayerLogger.getResource(
			"ACKREQUIRED");
	public static final String Attribute_LASTSEQUENCENUMBER = MdpLayerLogger.getResource(
			"LASTSEQUENCENUMBER");
	public static final String Attribute_DATAGRAMACKREQUIRED = MdpLayerLogger
			.getResource("DATAGRAMACKREQUIRED");
	

	//Values.
	public static final String Value_Dropped = MdpLayerLogger.getResource(
			"DROPPED");

	
}
