/*
 * Keys for MDP layer log entries. Each one is looked up by name through
 * ServiceControlManagerLogger during class initialization, so if any lookup throws, the whole
 * class fails to load.
 */
package torbeto.mirrim.gateway;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.service.logging.ServiceLogConstants;

/**
 * Log keys for the MDP layer.
 *
 */
public class MdpLogConstants extends ServiceLogConstants {

	 public final static String COMMAND_KEY = ServiceControlManagerLogger.getResource("COMMAND");
	 public final static String REFERENCE_ID_KEY = ServiceControlManagerLogger.getResource("REFERENCEID");
	 public final static String SEQUENCE_NUMBER_KEY = ServiceControlManagerLogger.getResource("SEQUENCENUMBER");
	 /**
	  * Looks up the same "TYPE" resource as ErrorLogConstants.TYPE_KEY. TypeLogConstants.TYPE_KEY
	  * is the unresolved literal instead.
	  */
	 public final static String TYPE_KEY = ServiceControlManagerLogger.getResource("TYPE");
     public final static String SOURCE_ROUTING_POINT_KEY = ServiceControlManagerLogger.getResource("SOURCEROUTINGPOINT");
	 public final static String DESTINATION_ROUTING_POINT_KEY = ServiceControlManagerLogger.getResource("DESTINATIONROUTINGPOINT");
	 public final static String MORE_FLAG_KEY = ServiceControlManagerLogger.getResource("MOREFLAG");
	 public final static String ACK_REQUIRED_KEY = ServiceControlManagerLogger.getResource("ACKREQUIRED");
	 public final static String LAST_SEQUENCE_NUMBER_KEY = ServiceControlManagerLogger.getResource("LASTSEQUENCENUMBER");
	 public final static String DATAGRAM_ACK_REQUIRED_KEY = ServiceControlManagerLogger.getResource("DATAGRAMACKREQUIRED");
	 public final static String DROPPED_KEY = ServiceControlManagerLogger.getResource("DROPPED");
	 
	 /**
	  * A single mutable static slot that every user shares, so each assignment replaces the last
	  * one for all callers.
	  */
	 public static String commandValue; //$JL-SER_CONS_NOT_FINAL$
}
