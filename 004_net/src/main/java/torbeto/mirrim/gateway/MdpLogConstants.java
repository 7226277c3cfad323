package torbeto.mirrim.gateway;

import net.rim.service.logging.ServiceLogConstants;

/**
 * Log keys for the MDP layer.
 *
 */
public class MdpLogConstants extends ServiceLogConstants {

	 public final static String COMMAND_KEY = MdpLogResources.getResource("COMMAND");
	 public final static String REFERENCE_ID_KEY = MdpLogResources.getResource("REFERENCEID");
	 public final static String SEQUENCE_NUMBER_KEY = MdpLogResources.getResource("SEQUENCENUMBER");
	 public final static String TYPE_KEY = MdpLogResources.getResource("TYPE");
     public final static String SOURCE_ROUTING_POINT_KEY = MdpLogResources.getResource("SOURCEROUTINGPOINT");
	 public final static String DESTINATION_ROUTING_POINT_KEY = MdpLogResources.getResource("DESTINATIONROUTINGPOINT");
	 public final static String MORE_FLAG_KEY = MdpLogResources.getResource("MOREFLAG");
	 public final static String ACK_REQUIRED_KEY = MdpLogResources.getResource("ACKREQUIRED");
	 public final static String LAST_SEQUENCE_NUMBER_KEY = MdpLogResources.getResource("LASTSEQUENCENUMBER");
	 public final static String DATAGRAM_ACK_REQUIRED_KEY = MdpLogResources.getResource("DATAGRAMACKREQUIRED");
	 public final static String DROPPED_KEY = MdpLogResources.getResource("DROPPED");
	 
	 public static String commandValue; //$JL-SER_CONS_NOT_FINAL$
}
