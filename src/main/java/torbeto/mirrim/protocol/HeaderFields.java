/*
 * String constants naming message header fields, plus one mutable static prefix shared across the
 * whole program.
 */
package torbeto.mirrim.protocol;

public class HeaderFields extends EventFieldNames {

	public static final String COMMAND_FIELD = "COMMAND";
	public static final String REFERENCE_ID_FIELD = "REFERENCEID";
	public static final String SEQUENCE_NUMBER_FIELD = "SEQUENCENUMBER";
	public static final String TYPE_FIELD = "TYPE";
	public static final String SOURCE_ROUTING_POINT_FIELD = "SOURCEROUTINGPOINT";
	public static final String DESTINATION_ROUTING_POINT_FIELD = "DESTINATIONROUTINGPOINT";
	public static final String MORE_FLAG_FIELD = "MOREFLAG";
	public static final String ACK_REQUIRED_FIELD = "ACKREQUIRED";
	public static final String LAST_SEQUENCE_NUMBER_FIELD = "LASTSEQUENCENUMBER";
	public static final String DATAGRAM_ACK_REQUIRED_FIELD = "DATAGRAMACKREQUIRED";
	public static final String DROPPED_FIELD = "Dropped";

	/**
	 * Null until some code assigns it; being static and non-final, every reader sees the latest
	 * assignment.
	 */
	public static String headerPrefix;

}
