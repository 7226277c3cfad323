package net.rim.ippp.session2.log;

/**
 * Log keys and values, localized through LogUtil.format when the class initializes.
 */
public class LogKeys extends net.rim.ippp.proxy.core.bridge.logging.LogKeys {

  /**
   * Not final. Every log write uses its current value for the layer key.
   */
  public static String label;

  /**
   * Resolved once at class initialization, so later changes in localization do not affect these
   * values.
   */
  public static final String command = LogUtil.format("COMMAND");

  public static final String referenceId = LogUtil.format("REFERENCEID");
  public static final String sequenceNumber = LogUtil.format("SEQUENCENUMBER");
  public static final String type = LogUtil.format("TYPE");
  public static final String subtype = LogUtil.format("SUBTYPE");
  public static final String priority = LogUtil.format("PRIORITY");

  public static final String sourceRoutingPoint = LogUtil.format("SOURCEROUTINGPOINT");
  public static final String destinationRoutingPoint = LogUtil.format("DESTINATIONROUTINGPOINT");
  public static final String moreFlag = LogUtil.format("MOREFLAG");
  public static final String ackRequired = LogUtil.format("ACKREQUIRED");
  public static final String lastSequenceNumber = LogUtil.format("LASTSEQUENCENUMBER");
  public static final String datagramAckRequired = LogUtil.format("DATAGRAMACKREQUIRED");

  public static final String dropped = LogUtil.format("DROPPED");

}
