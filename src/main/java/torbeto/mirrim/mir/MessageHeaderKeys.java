/*
 * Defines string constants naming message header keys, alongside one mutable static key field.
 */
package torbeto.mirrim.mir;

import torbeto.mirrim.protocol.EventFieldNames;

/**
 * 
 * This class holds known header keys.
 * 
 */
public class MessageHeaderKeys extends EventFieldNames {
  /**
   * Neither final nor initialized: it starts null, and any code may overwrite the one value all
   * callers share.
   */
  public static String                         currentKey;

  /**
   * 
   * Known header keys.
   */
  public static final String COMMAND = "COMMAND";
  public static final String REFERENCE_ID = "REFERENCEID";
  public static final String SEQUENCE_NUMBER = "SEQUENCENUMBER";
  public static final String TYPE = "TYPE";
  public static final String SOURCE_ROUTING_POINT = "SOURCEROUTINGPOINT";
  public static final String DESTINATION_ROUTING_POINT = "DESTINATIONROUTINGPOINT";
  public static final String MORE_FLAG = "MOREFLAG";
  public static final String ACK_REQUIRED = "ACKREQUIRED";
  public static final String LAST_SEQUENCE_NUMBER = "LASTSEQUENCENUMBER";
  public static final String DATAGRAM_ACK_REQUIRED = "DATAGRAMACKREQUIRED";
  /**
   * Unlike the upper-case keys above, this value is mixed case, so case-sensitive comparisons must
   * match it exactly.
   */
  public static final String DROPPED = "Dropped";
}
