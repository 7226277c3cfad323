/*
 * Base type for chat protocol packets that are run as tasks: each packet holds a DataBuffer plus
 * the user, token and tag values used for processing and logging. When run, a packet checks that
 * the device is allowed the "bbim" service and then passes its buffer to the subclass's
 * processBuffer; a refused device gets a login response with code 101 written into that same
 * buffer. Outgoing traffic follows one pattern: a send method has its abstract write counterpart
 * fill the buffer, then logs the message type number, a method name and the buffer length. The two
 * factories both create IncomingPacket instances, and logRequestDetail and logError rebuild the
 * shared logAttribute field on every call.
 */
package net.rim.ippp.a.b.t.aT.aU.aV.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.device.api.util.server.DataBuffer;
import net.rim.ippp.mds.server.core.common.log.SrpLogKeys;
import net.rim.ippp.mds.server.core.im.logging.LogKeys;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.messaging.Attribute2;
import net.rim.ippp.a.b.g.w.messaging.SessionManager;
import net.rim.ippp.im.service.ImProcessorThread;
import net.rim.ippp.mds.server.core.security.exception.MdsSecurityException;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.ippp.util.IdGenerator;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Subclasses supply all parsing (processBuffer, readPayload) and all encoding (the write methods),
 * while this class authorizes, dispatches and logs. Implementing Runnable lets a packet be run on
 * a thread once its buffer and userId are set, since run reads both.
 */
public abstract class Packet implements Runnable {
    /**
     * Device-side identifier: the logging helpers map it to a PIN and a user id through
     * DeviceMappingCache, and run passes it to the authorization check.
     */
    public String userId;
    /**
     * Holds the received bytes for an incoming packet and is also the buffer every send method
     * writes into, so a reply is written into the same buffer the request was read from.
     */
    public DataBuffer buffer;
    /**
     * Logged under the TAG key; for packets made by forUser it holds the value returned by
     * IdGenerator.nextId.
     */
    public int protocolVersion;
    public int sequenceNo;
    public int serviceId;
    /**
     * Scratch attribute set: setSession, logRequestDetail and logError each replace it with a new
     * instance, and logRequestDetail sets it back to null when done.
     */
    public PaneLogAttribute logAttribute = null;
    public ImProcessorThread session;
    public SessionManager handler = null;
    /**
     * Shared by all packets and set once in the static initializer; when it is null the
     * authorization check in run is skipped and every device is processed.
     */
    private static AuthorizationService authorizationService;
    /**
     * When set, fillLogAttributes adds it under the SRP id key.
     */
    public String token;

    static {
        try {
            // The service broker lookup happens once, when the class is first initialized, not per
            // packet.
            authorizationService = (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService(
                    "AUTHORIZATION");
        } catch (PushServiceException pse) {
            // A failed lookup leaves authorization disabled instead of failing class
            // initialization; run treats a null service as allowing every device.
            authorizationService = null;
        }
    }

    /**
     * Static factory method for constructing IMPacket objects from a byte array.
     *
     * @param bytes
     *            client data.
     */
    public static Packet fromBytes(byte bytes[]) {
        // The ternary keeps bytes.length from being read on a null array, passing 0 as the length
        // instead.
        DataBuffer buffer = new DataBuffer(bytes, 0, (bytes == null ? 0 : bytes.length), true);
        // IncomingPacket is instantiated directly, so it is the concrete class that implements
        // every abstract parse and write method declared below.
        IncomingPacket packet = new IncomingPacket();
        packet.setBuffer(buffer);
        return (Packet) packet;
    }

    /*
     * For creating new packet to be sent to the userId specified
     */
    public static Packet forUser(String userId) {
        // An empty buffer is created for the message that a send method will later write into.
        DataBuffer buffer = new DataBuffer();
        IncomingPacket packet = new IncomingPacket();
        packet.setBuffer(buffer);
        packet.setUserId(userId);
        // The tag logged for this packet is whatever value the id generator returns next.
        packet.setProtocolVersion(IdGenerator.nextId());
        return ((Packet) packet);
    }

    public ImProcessorThread getSession() {
        return session;
    }

    public synchronized void setSession(ImProcessorThread session) {
        // Attaching a session also resets logAttribute to a fresh instance; this is the only
        // method in the class marked synchronized.
        logAttribute = new PaneLogAttribute();
        this.session = session;
    }

    /**
     * Adds this packet's identity to a caller-supplied attribute set; unlike logRequestDetail it
     * neither touches the logAttribute field nor writes the log entry itself.
     */
    public void fillLogAttributes(PaneLogAttribute logAttrib) {

        if (this.token != null) {
            logAttrib.add(SrpLogKeys.srpId, token);
        }
        // Lookups run only for a non-empty userId; a null or empty userId adds no device or user
        // keys, but the tag and size below are still added.
        if (((this.userId != null) && (this.userId.length() > 0))) {
            DeviceMappingCache dmc = DeviceMappingCache.getInstance();

            // Both cache lookups get the same false argument, and each result is added only when
            // it is non-empty.
            String pin = dmc.lookupPin(userId, false);
            if (((pin != null) && (pin.length() > 0))) {
                logAttrib.add(LogKeys.DEVICE_PIN, pin);
            }

            String user_id = dmc.lookupUserId(userId, false);
            if (((user_id != null) && (user_id.length() > 0))) {
                logAttrib.add(LogKeys.USER_ID, user_id);
            }

            // Fallback when the cache knows neither mapping: the raw userId is logged as the PIN.
            // If one lookup returns an empty string and the other returns null, neither this
            // fallback nor the checks above add any device key.
            if (pin == null && user_id == null && userId != null) {
                logAttrib.add(LogKeys.DEVICE_PIN, userId);
            }
        }
        logAttrib.add(LogKeys.TAG, getProtocolVersion());
        // Size defaults to 0 when there is no buffer, so a packet without a buffer still gets a
        // SIZE entry.
        int buffer_length = 0;
        if (buffer != null) {
            buffer_length = buffer.getLength();
        }
        logAttrib.add(LogKeys.SIZE, buffer_length);
    }

    /**
     * Logs a summary of the packet.
     */
    public void logRequest(String _Tpe, String _Method, int _Size, String _direction) {
        // Passes -1 as the result so no RESULT key is logged; the send methods that carry no
        // status code use this form.
        logRequestDetail(_Tpe, _Method, -1, _Size, _direction);
    }

    /**
     * Logs the packet details; an _error of -1 is not logged.
     */
    public void logRequestDetail(String _Tpe, String _Method, int _error, int _Size, String _direction) {
        // Each call builds a fresh attribute set, so entries from earlier calls never carry over
        // into this one.
        logAttribute = new PaneLogAttribute();
        if (((this.userId != null) && (this.userId.length() > 0))) {
            DeviceMappingCache dmc = DeviceMappingCache.getInstance();

            String pin = dmc.lookupPin(userId, false);
            if (((pin != null) && (pin.length() > 0))) {
                logAttribute.add(LogKeys.DEVICE_PIN, pin);
            }

            String user_id = dmc.lookupUserId(userId, false);
            if (((user_id != null) && (user_id.length() > 0))) {
                logAttribute.add(LogKeys.USER_ID, user_id);
            }

            if (pin == null && user_id == null && userId != null) {
                logAttribute.add(LogKeys.DEVICE_PIN, userId);
            }
        }
        // Tag and size are always added, while direction, type and method are each skipped when
        // null.
        logAttribute.add(LogKeys.TAG, getProtocolVersion());
        if (_direction != null) {
            logAttribute.add(LogKeys.DIRECTION, _direction);
        }
        if (_Tpe != null) {
            logAttribute.add(LogKeys.TYPE, _Tpe);
        }
        if (_Method != null) {
            logAttribute.add(LogKeys.METHOD, _Method);
        }
        // -1 is the sentinel for no result, so a real result of -1 would not be logged. The send
        // methods pass their response code, reason or tag here, e.g. sendLogout(100, id) logs
        // RESULT 100 under type 3.
        if (_error != -1) {
            logAttribute.add(LogKeys.RESULT, _error);
        }
        logAttribute.add(LogKeys.SIZE, _Size);
        // The set is logged, then reset and dropped, so logAttribute is null after this method
        // returns.
        LogUtil.logAttributes(4, logAttribute);
        logAttribute.reset();
        logAttribute = null;

    }

    /**
     * log the exception
     */
    public void logError(Throwable e, String _Method) {
        // Builds the same device and user keys as logRequestDetail, but marks the entry as an
        // exception and adds neither tag nor size.
        logAttribute = new PaneLogAttribute();
        if (((this.userId != null) && (this.userId.length() > 0))) {
            DeviceMappingCache dmc = DeviceMappingCache.getInstance();

            String pin = dmc.lookupPin(userId, false);
            if (((pin != null) && (pin.length() > 0))) {
                logAttribute.add(LogKeys.DEVICE_PIN, pin);
            }

            String user_id = dmc.lookupUserId(userId, false);
            if (((user_id != null) && (user_id.length() > 0))) {
                logAttribute.add(LogKeys.USER_ID, user_id);
            }

            if (pin == null && user_id == null && userId != null) {
                logAttribute.add(LogKeys.DEVICE_PIN, userId);
            }
        }
        // Direction is set to the EXCEPTION key so error entries can be told apart from the
        // OUTGOING entries written by the send methods.
        logAttribute.add(LogKeys.DIRECTION, LogKeys.EXCEPTION);
        if (_Method != null) {
            logAttribute.add(LogKeys.METHOD, _Method);
        }
        // A throwable without a message is logged by its class name, so the error code key is
        // present in both branches.
        if (e.getMessage() != null) {
            logAttribute.add(LogKeys.ERROR_CODE, e.getMessage());
        } else {
            logAttribute.add(LogKeys.ERROR_CODE, e.getClass().getName());
        }
        LogUtil.logAttributes(4, logAttribute);
        // Unlike logRequestDetail, the reset set stays assigned to logAttribute after this method
        // returns.
        logAttribute.reset();

    }

    /**
     * Process the packet that has just been received.
     */
    public void run() {
        try {
            // Processing goes ahead when no authorization service was acquired or when the device
            // is authorized for "bbim"; otherwise the exception thrown below sends control to the
            // refusal path.
            if (authorizationService == null || (authorizationService.isDeviceAuthorized(userId, "bbim"))) {
                // Processing the incoming request
                if (buffer != null) {
                    // A null buffer is skipped without error, so an authorized packet built
                    // without data does nothing when run.
                    processBuffer(buffer);
                }
            } else {
                throw new MdsSecurityException(userId);
            }
        } catch (MdsSecurityException mdsEx) {
            // The session id defaults to the empty string and stays empty when there is no buffer
            // or when readPayload hits the end of the data.
            String sessionID = "";
            if (buffer != null) {
                try {
                    sessionID = readPayload(buffer);
                } catch (EOFException eof) {
                    // ignore, maybe the payload wasn't like we expected
                }
            }
            // The refusal is written as a login response with code 101, using the session id from
            // the payload both as display name and as session id, and null as the reference id.
            sendLoginResponse(101, null, sessionID, sessionID);
        } catch (Throwable e) {
            // Any other throwable from the authorization check or from processBuffer is logged
            // twice, once as an exception and once as an attribute entry with the method name
            // IMPacket:run; nothing is rethrown, so run always returns normally for these.
            LogUtil.logException(4, e);
            this.logError(e, "IMPacket:run");
        }
    }

    /**
     * Parses an incoming request; run calls it only after authorization passes and only with a
     * non-null buffer.
     */
    public abstract void processBuffer(DataBuffer buffer);

    /**
     * Returns the session id text from the buffer; run uses it only on the refusal path, where an
     * EOFException leaves the id empty.
     */
    public abstract String readPayload(DataBuffer buffer) throws EOFException;

    /*
     * Server to Client
     */

    public abstract void writeLoginResponse(DataBuffer buffer, int tag, String userID, String displayName, String sessionID);

    /**
     * Each write method encodes one outgoing message into the buffer it is given; the send methods
     * below always pass this packet's own buffer field.
     */
    public abstract void writeLogout(DataBuffer buffer, int tag, String sessionID);

    public abstract void writeContactList(DataBuffer buffer, String version, Attribute2[] groupList);

    public abstract void writeAddGroupResponse(DataBuffer buffer, int tag, String responseCode, String responseText,
            String requestID, String groupId);

    public abstract void writeRemoveGroupResponse(DataBuffer buffer, int tag, String requestID, String responseCode,
            String err_description, String err_details);

    public abstract void writeInviteParticipantResponse(DataBuffer buffer, int tag, String requestID, String responseCode,
            String groupId, String displayName, String rejectedSNs);

    public abstract void writeAddContactResponse(DataBuffer buffer, int tag, String requestID, String responseCode,
            String responseText, String userDisplayName, String userGroupId, String userData, String srpData);

    public abstract void writeAcceptContactRequest(DataBuffer buffer, String userId, String displayName);

    public abstract void writeRemoveContactResponse(DataBuffer buffer, int tag, String requestID, String responseCode,
            String responseText, String groupId, String reserved);

    public abstract void writeRecord28(DataBuffer buffer, int tag, String resultCode, String errorText, String errorDetails,
            String reserved);

    public abstract void writeRenameContactResponse(DataBuffer buffer, int tag, String requestID, String responseCode,
            String responseText);

    public abstract void writeBlockContactResponse(DataBuffer buffer, int tag, String resultCode, String responseText,
            String userId, boolean blockFlag);

    public abstract void writePresenceUpdate(DataBuffer buffer, String screenName, boolean refreshFlag, boolean typingFlag,
            int snippetIndex, String conversationContextSrpId);

    public abstract void writeTyping(DataBuffer buffer, String screenName, boolean typingFlag,
            String conversationContextSrpId);

    public abstract void writeMoveContact(DataBuffer buffer, int tag, String responseCode, String responseText,
            String fromGroupId, String toGroupId, String userId, String displayName, String userData);

    public abstract void writeMessage(DataBuffer buffer, String sn, String textMsg, String extendedTextMsg,
            String cc, String conversationContextSrpID);

    public abstract void writeMultiMessage(DataBuffer buffer, String sn, String convContextSrpID, String[] toSN,
            String textMsg, String richTextMsg);

    public abstract void writeInviteParticipantBroadcast(DataBuffer buffer, String screenName, String conversationContextSrpId,
            String commServerAddress, String cookie, String onTimeoutURL);

    public abstract void writeAcceptInvitationRequest(DataBuffer buffer, String[] screenName,
            String[] displayName, String commServerAddress, String cookie, String chatRoomWelcomeScreen,
            String conversationContextSrpId);

    public abstract void writeLeaveConversationBroadcast(DataBuffer buffer, String conversationContextSrpId, String reason);

    /**
     * The keep-alive writer takes no values besides the buffer.
     */
    public abstract void writeKeepAlive(DataBuffer buffer);

    /**
     * Writes a login response and logs it as type 2 with the response code as the result. The size
     * is read after the write, so it reflects the buffer with the new message in it; a null buffer
     * makes that getLength call throw.
     */
    public void sendLoginResponse(int responseCode, String refId, String displayName, String sessionID) {
        // writing a WR_LOGIN_RESPONSE
        writeLoginResponse(buffer, responseCode, refId, displayName, sessionID);
        logRequestDetail(String.valueOf(2), "onLoginResponse", responseCode, buffer.getLength(), "OUTGOING");
    }

    public void sendLogoutByUser(String sessionID) {
        // A logout started by the user is sent with reason 100, which sendLogout passes to the
        // writer and logs as the result.
        sendLogout(100, sessionID);
    }

    public void sendLogout(int reason, String sessionID) {
        // writing a WR_LOGOUT
        writeLogout(buffer, reason, sessionID);
        logRequestDetail(String.valueOf(3), "onLogout", reason, buffer.getLength(), "OUTGOING");
    }

    /**
     * A contact list carries no status value, so logRequest is used and the log entry has no
     * RESULT key.
     */
    public void sendContactList(String version, Attribute2[] groupList) {
        // writing a WR_CONTACT_LIST
        writeContactList(buffer, version, groupList);
        logRequest(String.valueOf(6), "onContactListUpdate", buffer.getLength(), "OUTGOING");
    }

    /**
     * Tag-bearing responses such as this one log the tag as the result value, e.g.
     * sendAddGroupResponse(7, ...) logs RESULT 7 under type 8.
     */
    public void sendAddGroupResponse(int tag, String requestID, String responseCode, String responseText, String groupId) {
        // writing a WR_ADD_GROUP_RESPONSE
        writeAddGroupResponse(buffer, tag, requestID, responseCode, responseText, groupId);
        logRequestDetail(String.valueOf(8), "onAddGroupResponse", tag, buffer.getLength(), "OUTGOING");
    }

    public void sendRemoveGroupResponse(int tag, String requestID, String responseCode, String responseText,
            String groupId) {
        // writing a WR_REMOVE_GROUP_RESPONSE
        writeRemoveGroupResponse(buffer, tag, requestID, responseCode, responseText, groupId);
        logRequestDetail(String.valueOf(10), "onRemoveGroupResponse", tag, buffer.getLength(), "OUTGOING");
    }

    public void sendRenameGroupResponse(int tag, String requestID, String responseCode, String responseText,
            String rejectedScreenName, String rejectedDisplayName) {
        // writing a WR_RENAME_GROUP_RESPONSE
        writeInviteParticipantResponse(buffer, tag, requestID, responseCode, responseText, rejectedScreenName,
                rejectedDisplayName);
        logRequestDetail(String.valueOf(12), "onRenameGroupResponse", tag, buffer.getLength(), "OUTGOING");
    }

    public void sendInviteParticipantResponse(int tag, String requestID, String responseCode, String responseText,
            String rejectedScreenName) {
        // writing a WR_INVITE_PARTICIPANT_RESPONSE
        writeRecord28(buffer, tag, requestID, responseCode, responseText, rejectedScreenName);
        logRequestDetail(String.valueOf(28), "onInviteParticipantResponse", tag, buffer.getLength(), "OUTGOING");
    }

    public void sendAddContactResponse(int tag, String requestID, String responseCode, String responseText,
            String screenName, String displayName, String groupId, String comments) {
        // writing a WR_ADD_CONTACT_RESPONSE
        writeAddContactResponse(buffer, tag, requestID, responseCode, responseText, screenName, displayName, groupId,
                comments);
        logRequestDetail(String.valueOf(14), "onAddContactResponse", tag, buffer.getLength(), "OUTGOING");
    }

    /**
     * Sends that carry no status, such as this one and the presence, typing, keep-alive, message
     * and broadcast sends, all log through logRequest without a result.
     */
    public void sendAcceptContactRequest(String screenName, String reason) {
        // writing a WR_ACCEPT_CONTACT_REQUEST
        writeAcceptContactRequest(buffer, screenName, reason);
        logRequest(String.valueOf(15), "onAcceptContactRequest", buffer.getLength(), "OUTGOING");
    }

    public void sendRemoveContactResponse(int tag, String requestID, String responseCode, String responseText,
            String screenName, String groupId) {
        // writing a WR_REMOVE_CONTACT_RESPONSE
        writeRemoveContactResponse(buffer, tag, requestID, responseCode, responseText, screenName, groupId);
        logRequestDetail(String.valueOf(18), "onRemoveContactResponse", tag, buffer.getLength(), "OUTGOING");
    }

    public void sendRenameContactResponse(int tag, String requestID, String responseCode, String responseText) {
        // writing a WR_RENAME_CONTACT_RESPONSE
        writeRenameContactResponse(buffer, tag, requestID, responseCode, responseText);
        logRequestDetail(String.valueOf(20), "onRenameContactResponse", tag, buffer.getLength(), "OUTGOING");
    }

    public void sendBlockContactResponse(int tag, String responseCode, String responseText, String conversationContextSrpId,
            boolean blockFlag) {
        // writing a WR_BLOCK_CONTACT_RESPONSE
        writeBlockContactResponse(buffer, tag, responseCode, responseText, conversationContextSrpId, blockFlag);
        logRequestDetail(String.valueOf(22), "onBlockContactResponse", tag, buffer.getLength(), "OUTGOING");
    }

    public void sendPresenceUpdate(String userId, boolean delta_full, boolean availability, int snippetIndex,
            String conversationContextSrpId) {
        // writing a WR_PRESENCE_UPDATE
        writePresenceUpdate(buffer, userId, delta_full, availability, snippetIndex, conversationContextSrpId);
        logRequest(String.valueOf(24), "onUpdatePresence", buffer.getLength(), "OUTGOING");
    }

    /**
     * The keep-alive is logged as type 4 with only the buffer length as its size.
     */
    public void sendKeepAlive() {
        // writing a WR_KEEP_ALIVE
        writeKeepAlive(buffer);
        logRequest(String.valueOf(4), "onKeepAlive", buffer.getLength(), "OUTGOING");
    }

    public void sendTyping(String screenName, boolean typingFlag, String conversationContextSrpId) {
        // writing a WR_TYPING
        writeTyping(buffer, screenName, typingFlag, conversationContextSrpId);
        logRequest(String.valueOf(25), "onTyping", buffer.getLength(), "OUTGOING");
    }

    public void sendMessage(String from_SN, String to_SN, String conversationContextSrpID, String textMsg, String richTextMsg) {
        // writing a WR_MESSAGE
        writeMessage(buffer, from_SN, to_SN, conversationContextSrpID, textMsg, richTextMsg);
        logRequest(String.valueOf(26), "onMessage", buffer.getLength(), "OUTGOING");
    }

    public void sendMultiMessage(String from_SN, String conversationContextSrpID, String[] toSN, String textMsg,
            String richTextMsg) {
        // writing a WR_MULTI_MESSAGE
        writeMultiMessage(buffer, from_SN, conversationContextSrpID, toSN, textMsg, richTextMsg);
        logRequest(String.valueOf(36), "onMultiMessage", buffer.getLength(), "OUTGOING");
    }

    public void sendInviteParticipantBroadcast(String screenName, String conversationContextSrpId, String commServerAddress,
            String cookie, String onTimeoutURL) {
        // writing a WR_INVITE_PARTICIPANT_BROADCAST
        writeInviteParticipantBroadcast(buffer, screenName, conversationContextSrpId, commServerAddress, cookie,
                onTimeoutURL);
        logRequest(String.valueOf(34), "onInviteParticipantRequestBroadcast", buffer.getLength(), "OUTGOING");
    }

    public void sendAcceptInvitationRequest(String[] screenName, String[] displayName, String commServerAddress,
            String cookie, String chatRoomWelcomeScreen, String conversationContextSrpId) {
        // writing a WR_ACCEPT_INVITATION_REQUEST
        writeAcceptInvitationRequest(buffer, screenName, displayName, commServerAddress, cookie, chatRoomWelcomeScreen,
                conversationContextSrpId);
        logRequest(String.valueOf(29), "onAcceptInvitationRequest", buffer.getLength(), "OUTGOING");
    }

    public void sendMoveContactResponse(int tag, String responseCode, String responseText, String conversationContextSrpId,
            String screenName, String reserved1, String reserved2, String reserved3) {
        // writing a WR_MOVE_CONTACT_RESPONSE
        writeMoveContact(buffer, tag, responseCode, responseText, conversationContextSrpId, screenName, reserved1, reserved2,
                reserved3);
        logRequestDetail(String.valueOf(33), "onMoveContactRespons", tag, buffer.getLength(), "OUTGOING");
    }

    public void sendLeaveConversationBroadcast(String conversationContextSrpId, String reason) {
        // writing a WR_LEAVE_CONVERSATION_BROADCAST
        writeLeaveConversationBroadcast(buffer, conversationContextSrpId, reason);
        logRequest(String.valueOf(35), "onLeaveConversationBroadcast", buffer.getLength(), "OUTGOING");
    }

    /**
     * Returns the contents of the buffer's backing array.
     *
     * @throws IOException
     */
    public byte[] toBytes() throws IOException {
        // The copy covers the whole array returned by getArray; buffer.getLength is not consulted
        // here, and a null buffer makes the getArray call throw NullPointerException.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        byte[] outArray = buffer.getArray();
        out.write(outArray);

        // Flushing before toByteArray makes sure everything written through the DataOutputStream
        // has reached baos when its bytes are taken.
        out.flush();
        return baos.toByteArray();
    }

    /**
     * @return the serviceId
     */
    public int getServiceId() {
        return serviceId;
    }

    /**
     * @param serviceId
     *            the serviceId to set
     */
    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * @return the sequenceNo
     */
    public int getSequenceNo() {
        return sequenceNo;
    }

    /**
     * @param sequence_no
     *            the sequenceNo to set
     */
    public void setSequenceNo(int sequence_no) {
        sequenceNo = sequence_no;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId
     *            the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the buffer
     */
    public DataBuffer getBuffer() {
        return buffer;
    }

    /**
     * @param buffer
     *            the buffer to set
     */
    public void setBuffer(DataBuffer buffer) {
        // Replacing the buffer changes both what run parses and where later send methods write.
        this.buffer = buffer;
    }

    /**
     * @return the protocolVersion
     */
    public int getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * @param protocolVersion
     *            the protocolVersion to set
     */
    public void setProtocolVersion(int protocolVersion) {
        // The value set here is what fillLogAttributes and logRequestDetail record under the TAG
        // key.
        this.protocolVersion = protocolVersion;
    }

    public String getToken() {
        return token;
    }

    /**
     * A non-null token makes fillLogAttributes add the SRP id key; the other logging helpers do
     * not read it.
     */
    public void setToken(String token) {
        this.token = token;
    }

}
