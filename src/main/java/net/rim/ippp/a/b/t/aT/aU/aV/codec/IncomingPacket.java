/*
 * Decodes incoming messaging records and routes each one, by its service tag, to a session held by
 * the matching ImServices handler. Every handleRecordN override follows the same pattern. It looks
 * up the handler with ImServices.serviceById and logs the request with the record number and
 * buffer length. It then obtains a Session2 through createSession, using the inherited token,
 * userId and session. Finally it either forwards the record's fields to that session or tears the
 * session down. The inherited handler field is overwritten on every call, so the later steps of
 * that call work against the service just looked up. readPayload walks a raw record in a
 * DataBuffer, reading the login fields in order and returning the password field for type 1
 * records.
 */
package net.rim.ippp.a.b.t.aT.aU.aV.codec;

import java.io.EOFException;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.a.b.g.w.messaging.ImServices;
import net.rim.ippp.a.b.g.w.messaging.Session2;

/**
 * Extends MessageCodec, which supplies the shared handler, buffer, userId and session state plus
 * getToken, getUserId and the logging and reply helpers used throughout.
 */
public class IncomingPacket extends MessageCodec {

    /**
     * Handles a login record (type 1). A session returned by the first lookup is stamped, probed
     * when isClosed reports true, and then fetched a second time. Only a session still present on
     * that second lookup receives the full login through sendPresence. Whenever no session comes
     * back, the reply carries the handler's getActiveCount value as the error code, with 300 used
     * when that value is 0. For example, a value of 5 replies 5, and a value of 0 replies 300.
     */
    @Override
    public void handleRecord1(int tag, String pin, String userID, String password, String userType, String deviceInfo,
            int flags, String sessionID, String additionalData) {
        try {
            // Check service
            handler = ImServices.serviceById(tag);
            if (handler == null) {
                // Without a handler nothing else can run, so the request is logged with the
                // not-found note and the method returns without sending any response.
                logRequest(String.valueOf(1), "onLoginRequest", this.buffer.getLength(), "ServiceID not found: INCOMING");
                return;
            }
            logRequest(String.valueOf(1), "onLoginRequest", this.buffer.getLength(), "INCOMING");
            // This first lookup picks between the session path and the error-reply path in the
            // outer else.
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null) {
                // Record activity on the existing session
                session.setLastActivity(System.currentTimeMillis());
                // Give the existing session a moment before looking it up again
                if (session.isClosed()) {
                    // The empty sendText probe and the 100 ms pause below run only when isClosed
                    // is true, and both happen before the second createSession call.
                    session.sendText("");

                    try {
                        // An interrupt during the pause is swallowed and the method goes straight
                        // on to the second lookup.
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                    }
                }
                // Look the session up again
                session = handler.createSession(getToken(), super.userId, super.session);
                // The second lookup's result decides the outcome, so a session that is gone by
                // then gets an error response instead of the login.
                if (session != null) {
                    session.sendPresence(tag, pin, userID, password, userType, deviceInfo, flags, additionalData);
                } else {
                    int errorCode = handler.getActiveCount();
                    // Reply with the handler's error code, or 300 if none is set
                    if (errorCode != 0) {
                        this.sendLoginResponse(errorCode, null, password, null);
                    } else {
                        this.sendLoginResponse(300, null, password, null);
                    }

                }
            } else {
                int errorCode = handler.getActiveCount();
                if (errorCode == 0) {
                    // No error code set
                    this.sendLoginResponse(300, null, password, null);
                } else {
                    // Unlike the retry branch, this reply passes an empty string rather than null
                    // as the second argument.
                    this.sendLoginResponse(errorCode, "", password, null);
                }
            }
        } catch (ServerException see) {
            // A ServerException from the lookup, the session calls or the reply is logged under
            // the method name and not rethrown, so the caller sees a normal return.
            this.logError(see, "onLoginRequest");
        }
    };

    /**
     * Handles a logout record. When isClosed is true, the session is stamped and handed the userID
     * through sendText. Any other non-null session is simply removed from the handler under
     * getUserId. A null session needs nothing further, and an unknown tag is only logged.
     */
    @Override
    public void handleRecord3(int tag, String userID) {
        try {
            handler = ImServices.serviceById(tag);
            if (handler != null) {
                logRequest(String.valueOf(3), "onLogout", this.buffer.getLength(), "INCOMING");
                // Get the session
                Session2 session = handler.createSession(getToken(), super.userId, super.session);
                if (session != null && session.isClosed()) {
                    // Record activity and pass the logout on to the session
                    session.setLastActivity(System.currentTimeMillis());
                    session.sendText(userID);
                } else if (session != null) {
                    // Otherwise just remove the session
                    handler.removeSession(getUserId());
                }
            } else {
                logRequest(String.valueOf(3), "onLogout", this.buffer.getLength(), "ServiceID not found: INCOMING");
            }
        } catch (ServerException see) {
            this.logError(see, "onLogout");
        }
    }

    /**
     * Handles a keep-alive record. In this handler the isClosed branch closes the session. Any
     * other non-null session receives an empty sendText, a logout via sendLogoutByUser and removal
     * from the handler, in that order.
     */
    @Override
    public void handleRecord4(int tag) {
        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(4), "onKeepAlive", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.close();
            } else if (session != null) {
                // Log the user out and remove the session
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            // Errors are logged with an empty context string, unlike the login, logout and later
            // conversation handlers.
            this.logError(see, "");
        }
    }

    /**
     * Uses the guard shared by all remaining handlers. A session with isClosed true is stamped
     * with the current time and then given the record's fields, here the request id through
     * sendAck. Any other non-null session is torn down, and a null session is ignored without a
     * reply.
     */
    @Override
    public void handleRecord7(int tag, String requestID) {
        try {
            // Check service
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(7), "onAddGroupRequest", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                // Activity is stamped before forwarding, so the timestamp is already set even if
                // the forwarding call throws.
                session.setLastActivity(System.currentTimeMillis());
                session.sendAck(requestID);
            } else if (session != null) {
                // The teardown sends the empty text and the logout before removeSession, so the
                // session is still registered with the handler while both go out.
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "");
        }

    }

    /**
     * Same guard; a matching session receives displayName and groupId through sendMessage.
     */
    @Override
    public void handleRecord9(int tag, String displayName, String groupId) {
        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(9), "onRemoveGroupRequest", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendMessage(displayName, groupId);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "");
        }

    }

    /**
     * Same guard; a matching session receives requestID, sn and displayName through sendInvite.
     */
    @Override
    public void handleRecord11(int tag, String requestID, String sn, String displayName) {
        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(11), "onRenameGroupRequest", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendInvite(requestID, sn, displayName);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "");
        }

    }

    /**
     * Forwards the contact fields through sendContactUpdate. The userId parameter shadows the
     * inherited field, which is why the lookup names super.userId explicitly.
     */
    @Override
    public void handleRecord13(int tag, String requestID, String groupId, String userId, String displayName) {

        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(13), "onAddContactRequest", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendContactUpdate(requestID, groupId, userId, displayName);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "");
        }

    }

    /**
     * Same guard; both group ids, both names and data go unchanged to sendUserDetails.
     */
    @Override
    public void handleRecord32(int tag, String fromGroupId, String toGroupId, String screenName, String displayName,
            String data) {
        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(32), "onMoveContactRequest", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendUserDetails(fromGroupId, toGroupId, screenName, displayName, data);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "");
        }

    }

    /**
     * Same guard; the screen name, acceptance flag and reason are passed to setFlag.
     */
    @Override
    public void handleRecord16(int tag, String userScreenName, boolean acceptanceFlag, String invitationReason) {
        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(16), "onAcceptContactResponse", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.setFlag(userScreenName, acceptanceFlag, invitationReason);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "");
        }

    }

    /**
     * Forwards to sendFolderUpdate. The userId parameter again shadows the inherited field, so
     * super.userId is the value used for the lookup.
     */
    @Override
    public void handleRecord17(int tag, String requestID, String groupId, String userId) {

        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(17), "onRemoveContactRequest", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendFolderUpdate(requestID, groupId, userId);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "");
        }

    }

    /**
     * Same guard; requestID and displayName go through sendConversationUpdate.
     */
    @Override
    public void handleRecord19(int tag, String requestID, String displayName) {

        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(19), "onRenameContactRequest", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendConversationUpdate(requestID, displayName);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "");
        }

    }

    /**
     * Same guard; the screen name and block flag are handed to setOption.
     */
    @Override
    public void handleRecord21(int tag, String screenName, boolean blockFlag) {
        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(21), "onBlockContactRequest", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.setOption(screenName, blockFlag);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "");
        }

    }

    /**
     * Same guard; the refresh flag, status value and message go through sendNotification, and
     * errors are logged under onSetPresence.
     */
    @Override
    public void handleRecord23(int tag, boolean refreshRequestFlag, int onlineStatus, String userMessage) {
        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(23), "onSetPresence", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendNotification(refreshRequestFlag, onlineStatus, userMessage);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "onSetPresence");
        }

    }

    /**
     * Same guard; the screen name, typing flag and conversation id are forwarded through
     * sendPrivacyUpdate.
     */
    @Override
    public void handleRecord25(int tag, String sn, boolean isTyping, String conversationContextSrpId) {
        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(25), "onTyping", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendPrivacyUpdate(sn, isTyping, conversationContextSrpId);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "onTyping");
        }

    }

    /**
     * Same guard; both sender and receiver names and both message bodies go through
     * sendSearchResults.
     */
    @Override
    public void handleRecord26(int tag, String screenNameFrom, String screenNameTo, String conversationContextSrpId,
            String plainTextMessage, String richTextMessage) {
        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(26), "onMessage", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendSearchResults(screenNameFrom, screenNameTo, conversationContextSrpId, plainTextMessage,
                        richTextMessage);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "onMessage");
        }

    }

    /**
     * Forwards the recipient array to sendGroupMessage. Its error log uses the same onMessage
     * label as record 26, so only the logRequest entry tells the two records apart.
     */
    @Override
    public void handleRecord36(int tag, String screenNameFrom, String conversationContextSrpId, String[] screenNameTo,
            String plainTextMessage, String richTextMessage) {

        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(36), "onMultiMessage", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendGroupMessage(screenNameFrom, conversationContextSrpId, screenNameTo, plainTextMessage,
                        richTextMessage);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "onMessage");
        }

    }

    /**
     * Same guard; the screen names, conversation id, server address, cookie and timeout URL go
     * unchanged to sendBroadcast.
     */
    @Override
    public void handleRecord27(int tag, String[] screenNames, String conversationContextSrpId, String commServerAddress,
            String cookie, String onTimeoutURL) {

        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(27), "onInviteParticipantRequest", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendBroadcast(screenNames, conversationContextSrpId, commServerAddress, cookie, onTimeoutURL);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "onInviteParticipantRequest");
        }

    }

    /**
     * Same guard; the screen names, conversation id, response flag and reason go through
     * sendListUpdate.
     */
    @Override
    public void handleRecord30(int tag, String[] screenNames, String conversationContextSrpId, boolean invitationResponse,
            String reason) {

        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(30), "onAcceptInvitationResponse", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendListUpdate(screenNames, conversationContextSrpId, invitationResponse, reason);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "onAcceptInvitationResponse");
        }

    }

    /**
     * Forwards to sendRemoval, where the userId parameter again shadows the inherited field used
     * for the lookup.
     */
    @Override
    public void handleRecord31(int tag, String[] screenNames, String conversationContextSrpId, String userId) {
        try {
            handler = ImServices.serviceById(tag);
            logRequest(String.valueOf(31), "onLeaveConversation", this.buffer.getLength(), "INCOMING");
            Session2 session = handler.createSession(getToken(), super.userId, super.session);
            if (session != null && session.isClosed()) {
                session.setLastActivity(System.currentTimeMillis());
                session.sendRemoval(screenNames, conversationContextSrpId, userId);
            } else if (session != null) {
                session.sendText("");
                sendLogoutByUser("");
                handler.removeSession(getUserId());
            }
        } catch (ServerException see) {
            this.logError(see, "onLeaveConversation");
        }

    }

    /**
     * Reads one record: a type byte, a compressed length, and then fields bounded by endOfRecord.
     * Only type 1 has its fields walked. For any other type the body is not read here and an empty
     * string is returned.
     */
    @Override
    public String readPayload(DataBuffer buffer) throws EOFException {
        byte type = buffer.readByte();
        int length = buffer.readCompressedInt();
        // The end offset is the position just after the length, plus the length. For example, with
        // the position at 10 and a length of 40, no field read may pass offset 50.
        int endOfRecord = buffer.getPosition() + length;
        int recordId = 0;
        // Starts empty so that records other than type 1 return an empty string.
        String replyStr = "";

        // only a login record yields a reply value
        if (type == 1) {
            // service id
            readNumber(buffer, endOfRecord, recordId);
            // PIN
            readString(buffer, endOfRecord, 1);
            // UserID
            readString(buffer, endOfRecord, 2);
            // password
            replyStr = readString(buffer, endOfRecord, 3);
            // User type
            readString(buffer, endOfRecord, 4);
            // device info
            readString(buffer, endOfRecord, 5);
            // login flag
            readNumber(buffer, endOfRecord, 6);
            // session id
            readString(buffer, endOfRecord, 7);
            // additional data
            readString(buffer, endOfRecord, 8);
        }

        // For a login record this is the field read at index 3, the password. All nine fields are
        // still read in order, because each read consumes from the shared buffer position.
        return replyStr;
    }

}
