/*
 * Holds the labels the IP-layer logger puts on its log lines, each looked up by resource name
 * through ProxyLogger.getResource, which passes straight to TextSanitizer.getString. All lookups
 * run during class initialization in textual order, so the static block that picks connectionKey
 * runs between userIdKey and queueSizeKey. ProxyLogger reads its category, event and thread-name
 * keys from this class when it builds a line. getResource reads no field of this class, so loading
 * it does not start a recursive initialization.
 */
package net.rim.ippp.proxy.server.protocol.ip.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Localized log keys, resolved once through ProxyLogger.getResource when the class is initialized.
 */
public class ResourceKeys extends net.rim.service.support.ResourceKeys
{
  // logging category
  public static String logCategory;

  /**
   * Each key is fixed at class load; changing the resource text later does not affect it.
   */
  public static final String connectionHandlerKey =
      ProxyLogger.getResource( "CONNECTIONHANDLER" );

  public static final String tagKey = ProxyLogger
      .getResource( "TAG" );

  public static final String flowControlTimeoutKey =
      ProxyLogger.getResource( "FLOWCONTROLTIMEOUT" );

  public static final String connectionIdKey = ProxyLogger
      .getResource( "CONNECTIONID" );

  public static final String sendingQueueKey = ProxyLogger
      .getResource( "SENDINGQUEUE" );

  public static final String recvQueueKey = ProxyLogger
      .getResource( "RECVQUEUE" );

  public static final String domainNameKey = ProxyLogger
      .getResource( "DOMAINNAME" );

  public static final String protocolKey = ProxyLogger
      .getResource( "PROTOCOL" );

  public static final String typeKey = ProxyLogger
      .getResource( "TYPE" );

  public static final String portKey = ProxyLogger
      .getResource( "PORT" );

  public static final String errorCodeKey = ProxyLogger
      .getResource( "ERRORCODE" );

  public static final String errorMsgKey = ProxyLogger
      .getResource( "ERRORMSG" );

  public static final String infoKey = ProxyLogger
      .getResource( "INFO" );

  public static final String sequenceKey = ProxyLogger
      .getResource( "SEQUENCE" );

  public static final String devicePinKey = ProxyLogger
      .getResource( "DEVICEPIN" );

  public static final String userIdKey = ProxyLogger
      .getResource( "USERID" );

  /**
   * Assigned in the static block below. Static initializers run in textual order, so fields
   * declared after the block are set after this one.
   */
  public static String connectionKey = null;

  /**
   * Runs once, when the class loads. connectionKey keeps the value SRP.capability had at that
   * moment, and later property changes do not update it.
   */
  static
  {
    boolean hasSenderUserID;
    // A missing SRP.capability defaults to 0, so bit 0 is clear and the PIN form is chosen.
    RimPublicProperties props = RimPublicProperties
        .getInstance();
    // Bit 0 of SRP.capability selects user-ID keys. For example 3 gives UIDCONNECTIONKEY, and 2 or
    // 0 gives PINCONNECTIONKEY.
    hasSenderUserID = (props.getIntProperty(
        "SRP.capability", 0) & 1) == 1;

    if( hasSenderUserID )
    {
      connectionKey = ProxyLogger
          .getResource( "UIDCONNECTIONKEY" );
    }
    else
    {
      connectionKey = ProxyLogger
          .getResource( "PINCONNECTIONKEY" );
    }
  }

  public static final String queueSizeKey = ProxyLogger
      .getResource( "QUEUESIZE" );

  public static final String queueSizeRecvKey = ProxyLogger
      .getResource( "QUEUESIZERECV" );

  public static final String queueSizeSendKey = ProxyLogger
      .getResource( "QUEUESIZESEND" );

  /**
   * Uses the resource CONNECTION. It is separate from connectionKey, which comes from
   * UIDCONNECTIONKEY or PINCONNECTIONKEY.
   */
  public static final String connectionEventKey = ProxyLogger
      .getResource( "CONNECTION" );

  public static final String connectedKey = ProxyLogger
      .getResource( "CONNECTED" );

  public static final String disconnectedKey = ProxyLogger
      .getResource( "DISCONNECTED" );

  public static final String startExecutingKey = ProxyLogger
      .getResource( "STARTEXECUTING" );

  public static final String endExecutingKey = ProxyLogger
      .getResource( "ENDEXECUTING" );

  /**
   * The created-queue keys pair with the removed-queue keys below. There is one general, one send
   * and one receive variant of each.
   */
  public static final String createdQueueKey = ProxyLogger
      .getResource( "CREATEDQUEUE" );

  public static final String createdSendQueueKey =
      ProxyLogger.getResource( "CREATEDSENDQUEUE" );

  public static final String createdRecvQueueKey =
      ProxyLogger.getResource( "CREATEDRECVQUEUE" );

  /**
   * Resolves the same resource as queueSizeKey, and likewise for the two keys that follow.
   */
  public static final String queueSizeLookupKey =
      ProxyLogger.getResource( "QUEUESIZE" );

  public static final String queueSizeRecvLookupKey =
      ProxyLogger.getResource( "QUEUESIZERECV" );

  public static final String queueSizeSendLookupKey =
      ProxyLogger.getResource( "QUEUESIZESEND" );

  /**
   * Mirrors the created-queue keys, with the same general, send and receive split.
   */
  public static final String removedQueueKey = ProxyLogger
      .getResource( "REMOVEDQUEUE" );

  public static final String removedSendQueueKey =
      ProxyLogger.getResource( "REMOVEDSENDQUEUE" );

  public static final String removedRecvQueueKey =
      ProxyLogger.getResource( "REMOVEDRECVQUEUE" );

  public static final String refusedKey = ProxyLogger
      .getResource( "REFUSED" );

  public static final String droppedKey = ProxyLogger
      .getResource( "DROPPED" );

  public static final String cancelledPacketKey =
      ProxyLogger.getResource( "CANCELLEDPACKET" );

  /**
   * The constructor adds no state. Every key is static and is set before any instance exists,
   * because creating an instance first initializes the class.
   */
  public ResourceKeys()
  {
    super();
  }

}
