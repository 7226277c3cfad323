/*
 * Models one IM proxy packet built around a DataBuffer and executed as a Runnable. Both create
 * factories always build an IMProtocolImpl: one wraps received bytes, the other starts with an
 * empty buffer, a device id and a fresh stamp id. run() checks the class-wide authorization
 * service and then passes the buffer to the abstract onIncoming; a refusal is answered with a
 * login response instead. Each public on* method has an abstract write* hook fill the same
 * dataBuffer with an outgoing message, then logs the message's type code and the buffer length, so
 * dataBuffer must be set before any of them is called.
 */
package net.rim.device.apps.internal.qm.proxy;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.im.logging.IMLogConstants;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.IMService;
import net.rim.protocol.im.thread.IMPacketProcessor;
import net.rim.protocol.iplayer.exception.ServiceUnavailableException;
import net.rim.protocol.srp.logging.SRPLogConstants;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.utility.StampGenerator;
import net.rim.utility.logging.attribute.PaneLogAttribute;

abstract public class IMPacket implements Runnable
{ 
  /**
   * Rebuilt by initialize and on every log or logException call, so no entry carries attributes
   * from an earlier one. After log it is null; after logException it holds the reset, emptied
   * object.
   */
  protected PaneLogAttribute paneLogAttribute = null;

  /**
   * The IM service instance.
   */
  protected IMService imService = null;

  /**
   * Neither tag nor length is read by run or the logging code; the logged TAG attribute comes from
   * id instead.
   */
  protected int tag;
  protected int length;
  /**
   * Key for the allowTraffic check in run and for the PIN and user-id lookups in the logging
   * methods. A null or empty value skips those lookups.
   */
  protected String deviceIdentificationString;
  /**
   * Carries the incoming bytes and is also the target every write* hook fills, so replies are
   * written into the same buffer object that held the request. Its getLength() is what the on*
   * methods log as the size.
   */
  protected DataBuffer dataBuffer;
  /**
   * Logged under Attribute_TAG. create(String) sets it from StampGenerator, while create(byte[])
   * leaves it 0 unless setId is called.
   */
  protected int id;
  /**
   * Only appendLogAttributes reads it, as the SRP id attribute.
   */
  protected String lowerLayerId;

  /**
   * Null until initialize is called; no other method in this class reads it except getProcessor.
   */
  protected IMPacketProcessor processor;

  /**
   * Shared by all packets and looked up once when the class loads; a null value makes run let
   * every device through.
   */
  private static AuthorizationService authorizationService;

  /**
   * Runs once at class initialization, and nothing else assigns the field, so a service that
   * becomes available later is never picked up.
   */
  static
  {
    try
    {
      authorizationService = (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
    }
    catch (ServiceException se)
    {
      // The ServiceException is not rethrown; the null result turns off the authorization check in
      // run instead of failing class loading.
      authorizationService = null;
    }
  }

  /**
   * Create an IMPacket instance for incoming packets.
   * 
   * @param buffer The incoming raw buffer.
   * 
   * @return A new IMPacket.
   */
  public static IMPacket create(byte[] buffer)
  {
    byte[] bytes;
    int size;

    // A null array gives a DataBuffer over null with size 0 rather than failing here; for example,
    // a 12-byte array gives offset 0 and length 12.
    if (buffer == null)
    {
      bytes = null;
      size = 0;
    }
    else
    {
      bytes = buffer;
      size = buffer.length;
    }

    DataBuffer dataBuffer;
    dataBuffer = new DataBuffer(bytes, 0, size, true);

    // The concrete type is always IMProtocolImpl, whatever the bytes contain; the content is only
    // examined later, when run calls onIncoming.
    IMPacket impacket = new IMProtocolImpl();

    // Only the buffer is set here: the device id stays null and id stays 0. The caller must call
    // setDeviceIdentificationString before run for the authorization check and the log lookups to
    // use a device.
    impacket.setDataBuffer(dataBuffer);

    return impacket;
  }

  /**
   * Create an IMPacket instance with an empty buffer for a device.
   * 
   * @param deviceIdentificationString The device identification string.
   * 
   * @return A new IMPacket.
   */
  public static IMPacket create(String deviceIdentificationString)
  {
    DataBuffer dataBuffer;
    // This empty buffer is the target the on* methods fill through their write* hooks.
    dataBuffer = new DataBuffer();

    IMPacket impacket = new IMProtocolImpl();

    impacket.setDataBuffer(dataBuffer);
    impacket.setDeviceIdentificationString(deviceIdentificationString);
    // Each call takes a new stamp, which the logs report as this packet's TAG.
    impacket.setId(StampGenerator.getStamp());

    return impacket;
  }

  /**
   * Constructor.
   */
  IMPacket()
  {
  }

  /**
   * Accessor for the processor instance.
   */
  public IMPacketProcessor getProcessor()
  {
    // Returns null until initialize has been called.
    return processor;
  }

  /**
   * Initialize this packet with a processor.
   */
  synchronized public void initialize(IMPacketProcessor theProcessor)
  {
        // The attribute created here is replaced by the next log or logException call, since each
        // of those builds its own.
        paneLogAttribute = new PaneLogAttribute();
        processor = theProcessor;
  }

  /**
   * Append the IMPacket specific log attributes to the given attribute object.
   *
   * @param paneLogAttribute The PaneLogAttribute object to which to append.
   */
  public void appendLogAttributes(PaneLogAttribute paneLogAttribute)
  {
    // Unlike log, this method adds to an attribute the caller supplies and never sends it, so the
    // caller decides when it is logged.
    if (lowerLayerId != null)
    {
      paneLogAttribute.append(SRPLogConstants.Attribute_SRPID, lowerLayerId);
    }

    // An empty device id is treated like null, and the mapping lookups are skipped.
    if (deviceIdentificationString != null && deviceIdentificationString.length() > 0)
    {
      DeviceMappings deviceMappings = DeviceMappings.getInstance();

      String devicePin = null;
            devicePin = deviceMappings.getPin(deviceIdentificationString, false); 
      // An empty PIN or user id is not appended.
      if (devicePin != null && devicePin.length() > 0)
      {
        paneLogAttribute.append(IMLogConstants.Attribute_DEVICEPIN, devicePin);
      }

      String userID = null;
            userID = deviceMappings.getUserId(deviceIdentificationString, false); 
      if (userID != null && userID.length() > 0)
      {
        paneLogAttribute.append(IMLogConstants.Attribute_USERID, userID);
      }

      // The raw device id is added as the PIN only when both lookups returned null. For example, a
      // PIN of "" with a null user id appends neither attribute, because the empty PIN counts as
      // non-null in this test.
      if (devicePin == null && userID == null && deviceIdentificationString != null)
      {
        paneLogAttribute.append(IMLogConstants.Attribute_DEVICEPIN, deviceIdentificationString);
      }
    }

    // The TAG attribute carries getId(), not the tag field.
    paneLogAttribute.append(IMLogConstants.Attribute_TAG, getId());

    // A null buffer is logged as size 0 instead of throwing.
    paneLogAttribute.append(IMLogConstants.Attribute_SIZE, (dataBuffer == null ? 0 : dataBuffer.getLength()));
  }

  /**
   * Log when an event does not have an error code.
   */
  public void log(final String type, final String method, final int size, final String event)
  {
    // Passing -1 as the result keeps the RESULT attribute out of the entry.
    log(type, method, -1, size, event);
  }

  /**
   * Log an event.
   * 
   * @param type The packet type.
   * @param method The name of the method from which we're logging.
   * @param result The result code, or -1 for none.
   * @param size The size of the buffer.
   * @param event The event name.
   */
  public void log(final String type, final String method, final int result, final int size, final String event)
  {
    // A fresh attribute goes into the field on each call, so nothing appended by
    // appendLogAttributes or earlier calls is included.
    paneLogAttribute = new PaneLogAttribute();

    // The device, PIN and user-id attributes follow the same rules as in appendLogAttributes,
    // including the fallback to the raw device id.
    if (deviceIdentificationString != null && deviceIdentificationString.length() > 0)
    {
      DeviceMappings deviceMappings = DeviceMappings.getInstance();

      String devicePin = null;
            devicePin = deviceMappings.getPin(deviceIdentificationString, false); 
      if (devicePin != null && devicePin.length() > 0)
      {
        paneLogAttribute.append(IMLogConstants.Attribute_DEVICEPIN, devicePin);
      }

      String userID = null;
            userID = deviceMappings.getUserId(deviceIdentificationString, false); 
      if (userID != null && userID.length() > 0)
      {
        paneLogAttribute.append(IMLogConstants.Attribute_USERID, userID);
      }

      if (devicePin == null && userID == null && deviceIdentificationString != null)
      {
        paneLogAttribute.append(IMLogConstants.Attribute_DEVICEPIN, deviceIdentificationString);
      }
    }

    paneLogAttribute.append(IMLogConstants.Attribute_TAG, getId());

    if (event != null)
    {
      paneLogAttribute.append(IMLogConstants.Attribute_EVENT, event);
    }

    if (type != null)
    {
      paneLogAttribute.append(IMLogConstants.Attribute_TYPE, type);
    }

    if (method != null)
    {
      paneLogAttribute.append(IMLogConstants.Attribute_METHOD, method);
    }

    // -1 is the no-result sentinel, so a result code that really is -1 is also left out.
    if (result != -1)
    {
      paneLogAttribute.append(IMLogConstants.Attribute_RESULT, result);
    }

    // The size is appended as passed; the on* callers pass dataBuffer.getLength() measured after
    // writing.
    paneLogAttribute.append(IMLogConstants.Attribute_SIZE, size);

    IMLogger.log(4, paneLogAttribute);

    // The attribute is cleared and dropped once sent, so paneLogAttribute stays null until the
    // next initialize, log or logException call.
    paneLogAttribute.reset();
    paneLogAttribute = null;
  }

  /**
   * Log a message from a Throwable.
   * 
   * @param throwable The Throwable.
   * @param method The method from which we're logging.
   */
  public void logException(final Throwable throwable, final String method)
  {
    // Unlike log, this method adds no TAG, TYPE, RESULT or SIZE attributes. The entry carries only
    // the device attributes, the exception event, the method and an error text.
    paneLogAttribute = new PaneLogAttribute();

    if (deviceIdentificationString != null && deviceIdentificationString.length() > 0)
    {
      DeviceMappings deviceMappings = DeviceMappings.getInstance();

      String devicePin = null;
            devicePin = deviceMappings.getPin(deviceIdentificationString, false); 
      if (devicePin != null && devicePin.length() > 0)
      {
        paneLogAttribute.append(IMLogConstants.Attribute_DEVICEPIN, devicePin);
      }

      String userID = null;
            userID = deviceMappings.getUserId(deviceIdentificationString, false); 
      if (userID != null && userID.length() > 0)
      {
        paneLogAttribute.append(IMLogConstants.Attribute_USERID, userID);
      }

      if (devicePin == null && userID == null && deviceIdentificationString != null)
      {
        paneLogAttribute.append(IMLogConstants.Attribute_DEVICEPIN, deviceIdentificationString);
      }
    }

    paneLogAttribute.append(IMLogConstants.Attribute_EVENT, IMLogConstants.Value_Exception);

    if (method != null)
    {
      paneLogAttribute.append(IMLogConstants.Attribute_METHOD, method);
    }

    String message;

    // getMessage is called with no null check on throwable, so the argument must be non-null. A
    // Throwable without a message is described by its class name; for example, a bare
    // NullPointerException yields "java.lang.NullPointerException".
    if ((message = throwable.getMessage()) != null)
    {
      paneLogAttribute.append(IMLogConstants.Attribute_ERRORCODE, message);
    }
    else
    {
      message = throwable.getClass().getName();

      paneLogAttribute.append(IMLogConstants.Attribute_ERRORCODE, message);
    }

    IMLogger.log(4, paneLogAttribute);

    // The attribute is reset but, unlike in log, not set to null, so the field keeps the emptied
    // attribute.
    paneLogAttribute.reset();
  }

  /**
   * This is where all the work happens when we process packets.
   */
  public void run()
  {
    try 
    {
      // A null service skips the check. Otherwise allowTraffic decides for this device id and the
      // "bbim" service name, and a refusal is sent to the catch below as a
      // ServiceUnavailableException.
      if (authorizationService == null || authorizationService.allowTraffic(deviceIdentificationString, "bbim"))
      {
                // A packet with no buffer passes authorization and then does nothing.
                if (dataBuffer != null) onIncoming(dataBuffer);
      }
      else
      {
        throw new ServiceUnavailableException(deviceIdentificationString);
      }
    }
    catch (ServiceUnavailableException e)
    {
      // The user id defaults to "", and that value reaches the login response when the buffer is
      // null or getUserId hits the end of the data.
      String userID = "";

      try
      {
        if (dataBuffer != null)
        {
           userID = getUserId(dataBuffer); 
        }
      }
      catch (EOFException e2)
      {}

      // The refusal is answered by writing a login response into dataBuffer with reason 101, a
      // null authentication option, and the user id as both login id and start stamp. This call
      // needs a non-null dataBuffer, because onLoginResponse logs its length. Anything it throws
      // is not caught by the next catch clause, which covers only the try block.
      onLoginResponse(101, null, userID, userID);
    }
    catch (Throwable throwable)
    {
      // Any other failure, including runtime errors from onIncoming, is logged twice: first as a
      // stack trace, then as an attribute entry through logException. run then returns normally.
      IMLogger.logStackTraceOfThrowable(4, throwable);

      // 
      // Log the exception.
      //
      logException(throwable, "IMPacket:run");
    }
  }

  /**
   * Override this method onIncoming functionality
   */
  abstract void onIncoming(final DataBuffer dataBuffer);  

  /**
   * Return the user id.
   *
   * @param dataBuffer The incoming data buffer.
   *
   * @return The user id.
   */
  abstract String getUserId(final DataBuffer dataBuffer) throws EOFException; 
    
  /**
   * Write the Login Response message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param reason
   * Reason code.
   */
  abstract void writeLoginResponse(DataBuffer dataBuffer, int reason, String authenticationOption, String loginId, String startStamp); 

  /**
   * Write the Logout message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param logoutReason
   * Logout reason.
   * @param lastActivityTime
   * The last activity on the server.
   */ 
  abstract void writeLogout(DataBuffer dataBuffer, int logoutReason, String lastActivityTime);  

  /**
   * Write the Contact List Update message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param startPoint
   * The startPoint for all the data in this reply.
   * @param contactList
   * The groups of the contact list.
   */ 
  abstract void writeContactListUpdate(DataBuffer dataBuffer,
                                              String startPoint,
                                              ServerProxyProtocol.Group[] contactList); 

  /**
   * Write the Add Group Response message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param result
   * Result code.
   */ 
  abstract void writeAddGroupResponse(DataBuffer dataBuffer,
                                              int result,
                                              String additionalCode,
                                              String groupId,
                                              String groupName,
                                              String forLaterGroup); 

  /**
   * Write the Remove Group Response message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param result
   * Result Code.
   */  
  abstract void writeRemoveGroupResponse(DataBuffer dataBuffer,
                                           int result,
                                           String additionalCode,
                                           String groupId,
                                           String groupName,
                                           String forLaterGroup); 

  /**
   * Write the Rename Group Response message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param result
   * Result Code.
   */  
  abstract void writeRenameGroupResponse(DataBuffer dataBuffer,
                                              int result,
                                              String additionalCode,
                                              String groupId,
                                              String oldGroupName,
                                              String forLaterGroup,
                                              String newGroupName); 

  /**
   * Write the Add Contact Response message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param result
   * Result Code.
   */ 
  abstract void writeAddContactResponse(DataBuffer dataBuffer,
                                              int result,
                                              String additionalCode,
                                              String type,
                                              String userId,
                                              String itemInfo, 
                                              String oldGroupName,
                                              String newGroupName, 
                                              String groupId);  

  /**
   * Write the Accept Contact Request message.
   * @param dataBuffer
   * The data buffer to write into.
   */
  abstract void writeAcceptContactRequest(DataBuffer dataBuffer,
                                              String replyId,
                                              String state); 

  /**
   * Write the Remove Contact Response message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param result
   * Result Code.
   */
  abstract void writeRemoveContactResponse(DataBuffer dataBuffer,
                                              int result,
                                              String additionalCode,
                                              String userId,
                                              String type, 
                                              String replyId,  
                                              String state); 

  /**
   * Write the Rename Contact Response message.
   * @param dataBuffer
   * The data buffer to write into.
   */
  abstract void writeRenameContactResponse(DataBuffer dataBuffer,
                                              int moveResults, 
                                              String toUserId,
                                              String groupId,    
                                              String type); 

  /**
   * Write the Move Contact Response message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param result
   * The result.
   */
  abstract void writeMoveContactResponse(DataBuffer dataBuffer,
                                              int result, 
                                              String additionalCode,
                                              String type,
                                              String userId,
                                              String oldGroupId,
                                              String newGroupId,  
                                              String userEmail,
                                              String flags); 

  /**
   * Write the Block Contact Response message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param result
   * The result.
   */
  abstract void writeBlockContactResponse(DataBuffer dataBuffer,
                                              int result,
                                              String type,
                                              String recipientUserId,
                                              String state, 
                                              boolean pendingPresence); 

  /**
   * Write the Update Presence message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param presenceState
   * The presence state.
   */
  abstract void writeUpdatePresence(DataBuffer dataBuffer,
                                              String userId,
                                              boolean available,
                                              boolean pendingPresence,
                                              int presenceState, 
                                              String type); 

  /**
   * Write the Keep Alive message.
   * @param dataBuffer
   * The data buffer to write into.
   */
  abstract void writeKeepAlive(DataBuffer dataBuffer); 

  /**
   * Write the Typing message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param typing
   * True if typing, false otherwise.
   */
  abstract void writeTyping(DataBuffer dataBuffer,
                                              String rcptUserId,
                                              boolean typing,
                                              String timeStamp); 

  /**
   * Write the Message message.
   * @param dataBuffer
   * The data buffer to write into.
   */
  abstract void writeMessage(DataBuffer dataBuffer,
                                              String msgType,
                                              String timeStamp,
                                              String flags,
                                              String msgId,  
                                              String msgBody);  

  /**
   * Write the Multi Message message for broadcast messages
   * @param dataBuffer
   * The data buffer to write into.
   * @param rcptUserIdList
   * Recipient(s) user id.
   */
  abstract void writeMultiMessage(DataBuffer dataBuffer,
                                              String timeStamp,
                                              String userId,
                                              String[] rcptUserIdList,
                                              String msgId, 
                                              String msgBody);  

  /**
   * Write the Invite Participant Request Broadcast message.
   * @param dataBuffer
   * The data buffer to write into.
   */
  abstract void writeInviteParticipantRequestBroadcast(DataBuffer dataBuffer,
                                              String type,
                                              String groupId,
                                              String timeStamp,
                                              String userEmail, 
                                              String displayName); 

  /**
   * Write the Invite Participant Response message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param status
   * The status.
   */
  abstract void writeInviteParticipantResponse(DataBuffer dataBuffer,
                                              int status,
                                              String listItem,
                                              String retVal,
                                              String type,
                                              String msgId);  

  /**
   * Write the Accept Invitation Request message.
   * @param dataBuffer
   * The data buffer to write into.
   * @param invitationMembers
   * The invitation members.
   * @param invitationMemberTypes
   * The invitation member types.
   */
  abstract void writeAcceptInvitationRequest(DataBuffer dataBuffer,
                                              String[] invitationMembers,
                                              String[] invitationMemberTypes,
                                              String invitationType,
                                              String invitationToken,
                                              String resultFlags,
                                              String domain);  

  /**
   * Write the Leave Conversation Broadcast message.
   * @param dataBuffer
   * The data buffer to write into.
   */
  abstract void writeLeaveConversationBroadcast(DataBuffer dataBuffer,
                                              String firstSeqNo,
                                              String userId);  

  /**
   * Writes and logs a login response.
   * @param reason
   * Reason code.
   */
  public void onLoginResponse(final int reason, final String authenticationOption, final String loginId, final String startStamp)
  {
    // Every on* method keeps this order: the write* hook fills dataBuffer first, then log records
    // the type code as a decimal string and the buffer length after writing, so the logged size
    // includes the new message. A null dataBuffer makes the getLength call throw.
    writeLoginResponse(dataBuffer, reason, authenticationOption, loginId, startStamp); 

    // The reason is logged as the RESULT attribute; for example, run's refusal path logs type "2"
    // with result 101.
    log(String.valueOf(2), "onLoginResponse", reason, dataBuffer.getLength(), "OUTGOING");
  }  

  /**
   * Called when logged out by server without an explicit reason code.
   */
  public void onServerLogout(final String lastActivityTime)
  {
    // Uses 100 as the logout reason, and the same value is then logged as the result.
    onServerLogout(100, lastActivityTime);
  }
  
  /**
   * Called when logged out by server.
   * @param logoutReason
   * Logout reason.
   * @param lastActivityTime
   * The last activity on the server.
   */ 
  public void onServerLogout(final int logoutReason, final String lastActivityTime)
  {
    writeLogout(dataBuffer, logoutReason, lastActivityTime); 

    log(String.valueOf(3), "onLogout", logoutReason, dataBuffer.getLength(), "OUTGOING");
  } 

  /**
   * Called when new update to contact list is received.
   * @param startStamp
   * The startPoint for all the data in this reply.
   * @param contactList
   * The groups of the contact list.
   */
  public void onContactListUpdate(final String startStamp, final ServerProxyProtocol.Group[] contactList)
  {
    writeContactListUpdate(dataBuffer, startStamp, contactList); 

    // Uses the log overload without a result, so no RESULT attribute appears; the other on*
    // methods that have no result code do the same.
    log(String.valueOf(6), "onContactListUpdate", dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs an add group response.
   * @param result
   * Result Code.
   */
  public void onAddGroupResponse(final int result, final String groupName, final String groupId, final String additionalCode, final String forLaterGroup)
  {
    writeAddGroupResponse(dataBuffer, result, groupName, groupId, additionalCode, forLaterGroup); 

    // The result code is logged as RESULT unless it is -1.
    log(String.valueOf(8), "onAddGroupResponse", result, dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs a remove group response.
   * @param result
   * Result Code.
   */
  public void onRemoveGroupResponse(final int result, final String groupName, final String groupId, final String additionalCode, final String forLaterGroup)
  {
    writeRemoveGroupResponse(dataBuffer, result, groupName, groupId, additionalCode, forLaterGroup); 

    log(String.valueOf(10), "onRemoveGroupResponse", result, dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs a rename group response.
   * @param result
   * Result Code.
   */
  public void onRenameGroupResponse(final int result, final String oldGroupName, final String groupId, final String additionalCode, final String forLaterGroup, final String newGroupName)
  {
    writeRenameGroupResponse(dataBuffer, result, oldGroupName, groupId, additionalCode, forLaterGroup, newGroupName); 

    log(String.valueOf(12), "onRenameGroupResponse", result, dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs an add contact response.
   * @param result
   * Result Code.
   */
  public void onAddContactResponse(final int result, final String type, final String addedUserId, final String userInfo, final String additionalCode, final String fromGroupId, final String toGroupId, final String newGroupName)
  {
    writeAddContactResponse(dataBuffer, result, type, addedUserId, userInfo, additionalCode, fromGroupId, toGroupId, newGroupName); 
    
    log(String.valueOf(14), "onAddContactResponse", result, dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs an accept contact request.
   * @param type
   * The type.
   * @param addedUserId
   * The user id of the contact added.
   */ 
  public void onAcceptContactRequest(final String type, final String addedUserId)
  {
    writeAcceptContactRequest(dataBuffer, type, addedUserId); 
    
    log(String.valueOf(15), "onAcceptContactRequest", dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs a remove contact response.
   * @param result
   * Result Code.
   */ 
  public void onRemoveContactResponse(final int result, final String type, final String removeUserId, final String userInfo, final String additionalCode, final String fromGroupId)
  {
    writeRemoveContactResponse(dataBuffer, result, type, removeUserId, userInfo, additionalCode, fromGroupId); 

    log(String.valueOf(18), "onRemoveContactResponse", result, dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs a rename contact response.
   * @param result
   * The result.
   */ 
  public void onRenameContactResponse(final int result, final String type, final String fromUserId, final String groupId)
  {
    writeRenameContactResponse(dataBuffer, result, type, fromUserId, groupId); 

    log(String.valueOf(20), "onRenameContactResponse", result, dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs a block contact response.
   * @param result
   * The result.
   */ 
  public void onBlockContactResponse(final int result, final String type, final String fromUserId, final String groupId, final boolean showInfo)
  {
    writeBlockContactResponse(dataBuffer, result, type, fromUserId, groupId, showInfo); 
    
    log(String.valueOf(22), "onBlockContactResponse", result, dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs a presence update.
   * @param presenceState
   * The presence state.
   */ 
  public void onUpdatePresence(final String type, final boolean available, final boolean pendingPresence, final int presenceState, final String senderUserId)
  {
    writeUpdatePresence(dataBuffer, type, available, pendingPresence, presenceState, senderUserId); 
    
    // presenceState and the availability flags go only to the written message; the log entry holds
    // just the type code, method name, event and size.
    log(String.valueOf(24), "onUpdatePresence", dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs a keep alive message.
   */
  public void onServerKeepAlive()
  {
    writeKeepAlive(dataBuffer); 
    
    log(String.valueOf(4), "onKeepAlive", dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs a "Typing" event.
   * @param state
   * True if typing, false otherwise.
   */
  public void onServerTyping(final String timeStamp, final boolean state, final String senderUserId)
  {
    writeTyping(dataBuffer, timeStamp, state, senderUserId); 
    
    log(String.valueOf(25), "onTyping", dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs a message.
   */ 
  public void onServerMessage(final String msgBody, final String msgType, final String timeStamp, final String flags, final String msgId)
  {
    writeMessage(dataBuffer, msgBody, msgType, timeStamp, flags, msgId); 
    
    log(String.valueOf(26), "onMessage", dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs a multi-message broadcast.
   * @param rcptUserIdList
   * Recipient(s) user id.
   */ 
  public void onServerMultiMessage(final String msgId, final String msgBodyId, final String[] rcptUserIdList, final String timeStamp, final String sender)
  {
    writeMultiMessage(dataBuffer, msgId, msgBodyId, rcptUserIdList, timeStamp, sender); 
    
    log(String.valueOf(36), "onMultiMessage", dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs an invite participant request broadcast.
   */
  public void onInviteParticipantRequestBroadcast(final String type, final String prefix, final String senderUserId, final String timeStamp, final String groupId)
  {
    writeInviteParticipantRequestBroadcast(dataBuffer, type, prefix, senderUserId, timeStamp, groupId); 
    
    log(String.valueOf(34), "onInviteParticipantRequestBroadcast", dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs an invite participant response.
   * @param status
   * Status return code.
   */
  public void onInviteParticipantResponse(final int status, final String retVal, final String timeStamp, final String groupId, final String type)
  {
    writeInviteParticipantResponse(dataBuffer, status, retVal, timeStamp, groupId, type); 
    
    // The status value takes the RESULT slot in the log entry.
    log(String.valueOf(28), "onInviteParticipantResponse", status, dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs an accept invitation request.
   * @param invitationMembers
   * The invitation members.
   * @param invitationMemberTypes
   * The invitation member types.
   */
  public void onAcceptInvitationRequest(final String[] invitationMembers, final String[] invitationMemberTypes, final String invitationType, final String invitationToken, final String resultFlags, final String domain)
  {
    writeAcceptInvitationRequest(dataBuffer, invitationMembers, invitationMemberTypes, invitationType, invitationToken, resultFlags, domain); 
    
    log(String.valueOf(29), "onAcceptInvitationRequest", dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs a move contact response.
   * @param results
   * The results.
   */ 
  public void onMoveContactResponse(final int results, final String rePseudo, final String requestorNickname, final String type, final String fromGroupId, final String contactId, final String toGroupId, final String toGroupName)
  {
    writeMoveContactResponse(dataBuffer, results, rePseudo, requestorNickname, type, fromGroupId, contactId, toGroupId, toGroupName); 
    
    // The results value is logged as RESULT, like the other response methods that take a result
    // code.
    log(String.valueOf(33), "onMoveContactRespons", results, dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Writes and logs a leave conversation broadcast.
   */
  public void onLeaveConversationBroadcast(final String firstSequenceNumber, final String type)
  {
    writeLeaveConversationBroadcast(dataBuffer, firstSequenceNumber, type); 
    
    log(String.valueOf(35), "onLeaveConversationBroadcast", dataBuffer.getLength(), "OUTGOING");
  }

  /**
   * Accessor for the packet as a byte array.
   */
  public byte[] toByteArray() throws IOException
  {
    ByteArrayOutputStream byteArrayOutputStream;
    byteArrayOutputStream = new ByteArrayOutputStream();

    DataOutputStream dataOutputStream;
    dataOutputStream = new DataOutputStream(byteArrayOutputStream);

    // Requires a non-null dataBuffer. Whatever array getArray returns is copied into a new byte
    // array; DataOutputStream adds no encoding for a raw byte write and passes the bytes straight
    // to the ByteArrayOutputStream.
    byte[] bytes = dataBuffer.getArray();
    dataOutputStream.write(bytes);
    // Flushing a ByteArrayOutputStream has no effect; the bytes are already in it.
    byteArrayOutputStream.flush();
    
    return byteArrayOutputStream.toByteArray();
  }
  
  /**
   * Accessor for length field.
   */
  public int getLength()
  {
    // Returns the stored length field, which nothing here keeps in step with dataBuffer; the logs
    // report dataBuffer.getLength() instead.
    return length;
  }

  /**
   * Mutator for length field.
   *
   * @param theLength The packet length.
   */
  public void setLength(int theLength)
  {
    length = theLength;
  } 

  /**
   * Accessor for tag field.
   */
  public int getTag()
  {
    return tag;
  }

  /**
   * Mutator for tag field.
   * 
   * @param theTag The tag.
   */
  public void setTag(int theTag)
  {
    // The tag field is independent of id, which is what the logs show as TAG.
    tag = theTag;
  }

  /**
   * Accessor for deviceIdentificationString field.
   */
  public String getDeviceIdentificationString()
  {
    return deviceIdentificationString;
  }

  /**
   * Mutator for deviceIdentificationString field.
   * 
   * @param theDeviceIdentificationString The deviceIdentificationString.
   */
  public void setDeviceIdentificationString(final String theDeviceIdentificationString)
  {
    // Must be set before run for the authorization check to test the intended device; a null value
    // reaches allowTraffic unchanged.
    deviceIdentificationString = theDeviceIdentificationString;
  }

  /**
   * Accessor for dataBuffer field.
   */
  public DataBuffer getDataBuffer()
  {
    return dataBuffer;
  }
  /**
   * Mutator for dataBuffer field.
   * 
   * @param theDataBuffer The dataBuffer.
   */
  public void setDataBuffer(final DataBuffer theDataBuffer)
  {
    // Replacing the buffer changes where later write* calls put replies, what run passes to
    // onIncoming, and which size is logged.
    dataBuffer = theDataBuffer;
  }

  /**
   * Accessor for id field.
   */
  public int getId()
  {
    return id;
  }
  /**
   * Mutator for id field.
   * 
   * @param theId The id.
   */
  public void setId(final int theId)
  {
    // Replaces the stamp assigned by create(String); the new value appears as TAG in every later
    // log entry.
    id = theId;
  }

 /**
   * Accessor for lowerLayerId field.
   */
  public String getLowerLayerId()
  {
    return lowerLayerId;
  }
  /**
   * Mutator for lowerLayerId field.
   * 
   * @param theLowerLayerId The lowerLayerId.
   */
  public void setLowerLayerId(final String theLowerLayerId)
  {
    // A null value leaves the SRP id out of what appendLogAttributes adds.
    lowerLayerId = theLowerLayerId;
  }
}
