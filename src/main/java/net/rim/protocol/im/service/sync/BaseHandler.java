/*
 * Routes each message of a sync connection to one abstract hook by double dispatch.
 * messageReceived casts the object to SessionListener and calls its accept with this handler; an
 * object that is not a SessionListener makes that cast throw ClassCastException. The message then
 * calls back the overload for its own type (visit, handle, handleResponse, handleSync,
 * onContactDelete, onContactUpdate, onRequest, onResponse or onStatus). Each overload forwards
 * unchanged to exactly one abstract on... hook, which a subclass implements. The three error
 * helpers all lead to the two-argument handleUnrecoverableError, while connection events and
 * tracing are abstract hooks the subclass handles directly.
 */
package net.rim.protocol.im.service.sync;

import net.rim.protocol.im.service.binding.BindingMessage;
import net.rim.protocol.im.service.contacts.ContactDeleteResult;
import net.rim.protocol.im.service.contacts.ContactList;
import net.rim.protocol.im.service.contacts.ContactUpdate;
import net.rim.protocol.im.service.contacts.ContactUpdateResult;
import net.rim.protocol.im.service.contacts.RoleMapNotification;
import net.rim.protocol.im.service.contacts.RoleMapUpdate;
import net.rim.protocol.im.service.contacts.UserTileSource;
import net.rim.protocol.im.service.conversation.AckResponse;
import net.rim.protocol.im.service.conversation.ConferenceInvite;
import net.rim.protocol.im.service.conversation.ConversationEnd;
import net.rim.protocol.im.service.conversation.ConversationInfo;
import net.rim.protocol.im.service.conversation.ConversationMessage;
import net.rim.protocol.im.service.conversation.InboundMessage;
import net.rim.protocol.im.service.conversation.IncomingMessage;
import net.rim.protocol.im.service.conversation.ListReply;
import net.rim.protocol.im.service.conversation.ParticipantsAdded;
import net.rim.protocol.im.service.conversation.RegisterReply;
import net.rim.protocol.im.service.conversation.RegisterResponse2;
import net.rim.protocol.im.service.conversation.ResponseMessage;
import net.rim.protocol.im.service.conversation.ResultResponse;
import net.rim.protocol.im.service.conversation.StatusInfo;
import net.rim.protocol.im.service.conversation.StatusReply;
import net.rim.protocol.im.service.conversation.StatusResponse;
import net.rim.protocol.im.service.conversation.SubscriptionSource;
import net.rim.protocol.im.service.conversation.TransferCancelNotice;
import net.rim.protocol.im.service.msp30.connection.Connection2;
import net.rim.protocol.im.service.profile.ProfileInfo;
import net.rim.protocol.im.service.profile.ProfileUpdate;
import net.rim.protocol.im.service.spaces.UploadResponse;
import net.rim.protocol.im.service.status.StatusException;

/**
 * Handles the messages of one sync connection and the events of the connection itself. Each
 * received message calls back the method for its own type (see {@link SessionListener}); the
 * methods below that the messages call pass it on to the handler method for that type.
 */
public abstract class BaseHandler {

    // connection events

    public abstract void onConnectionEstablished(Connection2 connection);

    /**
     * Lifecycle hooks of the connection; what opening and closing mean for the session is left to
     * the subclass.
     */
    public abstract void connectionOpened();

    public abstract void connectionClosed();

    public abstract void setNotificationUrl(String url);

    public abstract void exceptionCaught(Throwable cause);

    public abstract void messageSent(Object message);

    /**
     * Hands the message to the handler method for its type.
     */
    public void messageReceived(Object message) {
        ((SessionListener) message).accept(this);
    }

    /**
     * Write and read failures on the connection; the write variant also gets the message that
     * could not be sent.
     */
    public abstract void onMessageWriteError(Object message, Throwable cause);

    public abstract void onMessageReadError(Throwable cause);

    /**
     * A request answered with an error status; causedByMessage is the request that got it.
     */
    public abstract void onRequestFailed(Object causedByMessage, StatusException exception);

    /**
     * Receives the sync message whose security check failed.
     */
    public abstract void onSecurityVerificationFailed(SyncInfo message);

    public abstract void onLoginFailed(StatusException exception);

    /**
     * onLoginError, reportFailure and onSessionFault below all call this two-argument form, so
     * overriding it changes all three at once.
     */
    public abstract void handleUnrecoverableError(int status, String phrase);

    /**
     * None of the helpers below call this form; a caller that has a cause calls it directly.
     */
    public abstract void handleUnrecoverableError(int status, String phrase, Throwable cause);

    /**
     * Tracing hooks, given each binding message that goes out or comes in.
     */
    public abstract void traceOutgoing(BindingMessage message);

    public abstract void traceIncoming(BindingMessage message);

    /** A login error reported by a service. */
    public void onLoginError(int status, String phrase) {
        // Same effect as reportFailure and onSessionFault: the three differ only in name, so a
        // subclass sees a single unrecoverable path.
        handleUnrecoverableError(status, phrase);
    }

    /** A failure a task cannot recover from. */
    public void reportFailure(int status, String phrase) {
        handleUnrecoverableError(status, phrase);
    }

    /** A fault that ends the session. */
    public void onSessionFault(int status, String phrase) {
        handleUnrecoverableError(status, phrase);
    }

    // messages, by type

    public abstract void onProfileInfo(ProfileInfo info);

    public abstract void onProfileUpdate(ProfileUpdate update);

    public abstract void onMessageStatus(StatusReply reply);

    /**
     * The hook names do not always follow the message type; the parameter type decides which
     * message arrives. For example, onMessageReceipt takes a RegisterReply and
     * onSubscriptionRequest a TransferCancelNotice.
     */
    public abstract void onMessageReceipt(RegisterReply reply);

    public abstract void onConversationAck(ResultResponse response);

    /**
     * Reached two ways: visit(StatusResponse) and handleResponse(StatusResponse) both call it.
     */
    public abstract void onStatusResponse(StatusResponse response);

    public abstract void onAckResponse(AckResponse response);

    public abstract void onConferenceInvite(ConferenceInvite invite);

    public abstract void onIncomingMessage(IncomingMessage message);

    public abstract void onSubscriptionSource(SubscriptionSource source);

    public abstract void onRegisterResponse(RegisterResponse2 response);

    public abstract void onSubscriptionRequest(TransferCancelNotice notice);

    public abstract void onConversationEvent(ListReply reply);

    public abstract void onMessageRequest(ConversationEnd end);

    public abstract void onConversationInfo(ConversationInfo info);

    public abstract void onTypingNotice(StatusInfo info);

    public abstract void onConversationStatus(ResponseMessage message);

    public abstract void onInboundMessage(InboundMessage message);

    public abstract void onConversationMessage(ConversationMessage message);

    public abstract void onInviteRequest(ParticipantsAdded added);

    public abstract void onContactList(ContactList list);

    public abstract void onRoleMapUpdate(RoleMapUpdate update);

    public abstract void onContactRoster(RoleMapNotification notification);

    /**
     * onContactInfo receives ContactUpdateResult and onContactGroup receives ContactDeleteResult,
     * through onContactUpdate and onContactDelete below.
     */
    public abstract void onContactInfo(ContactUpdateResult result);

    public abstract void onContactGroup(ContactDeleteResult result);

    public abstract void onUserTileSource(UserTileSource source);

    public abstract void onContactUpdate(ContactUpdate update);

    public abstract void onUploadResponse(UploadResponse response);

    /**
     * Reached from both handle(SyncResponse) and onResponse(SyncResponse); which of the two a
     * message calls makes no difference.
     */
    public abstract void onSyncResponse(SyncResponse response);

    /**
     * Gets every message that calls onResponse with a SyncInfo.
     */
    public abstract void onUnsupportedMessage(SyncInfo message);

    // what the messages call

    public void visit(AckResponse response) {
        // The overloads from here on are what the messages call from accept. Each passes its
        // argument on unchanged to one hook, so a subclass normally implements the hooks and
        // leaves these alone.
        onAckResponse(response);
    }

    public void visit(ContactList list) {
        onContactList(list);
    }

    public void visit(IncomingMessage message) {
        onIncomingMessage(message);
    }

    public void visit(ListReply reply) {
        onConversationEvent(reply);
    }

    public void visit(ProfileUpdate update) {
        onProfileUpdate(update);
    }

    public void visit(RoleMapUpdate update) {
        onRoleMapUpdate(update);
    }

    public void visit(StatusResponse response) {
        onStatusResponse(response);
    }

    public void visit(UploadResponse response) {
        onUploadResponse(response);
    }

    public void handle(ContactUpdate update) {
        onContactUpdate(update);
    }

    public void handle(ConversationEnd end) {
        onMessageRequest(end);
    }

    public void handle(ResponseMessage message) {
        onConversationStatus(message);
    }

    public void handle(RoleMapNotification notification) {
        onContactRoster(notification);
    }

    public void handle(SubscriptionSource source) {
        onSubscriptionSource(source);
    }

    public void handle(TransferCancelNotice notice) {
        onSubscriptionRequest(notice);
    }

    public void handle(ConversationInfo info) {
        onConversationInfo(info);
    }

    public void handle(ParticipantsAdded added) {
        onInviteRequest(added);
    }

    public void handle(SyncResponse response) {
        onSyncResponse(response);
    }

    public void handleResponse(RegisterResponse2 response) {
        onRegisterResponse(response);
    }

    public void handleResponse(ResultResponse response) {
        onConversationAck(response);
    }

    public void handleResponse(StatusResponse response) {
        onStatusResponse(response);
    }

    public void handleResponse(UserTileSource source) {
        onUserTileSource(source);
    }

    public void handleSync(ProfileInfo info) {
        onProfileInfo(info);
    }

    /**
     * Despite the on prefix, this and the next method are forwarders, not hooks.
     */
    public void onContactDelete(ContactDeleteResult result) {
        onContactGroup(result);
    }

    /**
     * Overloads the abstract onContactUpdate(ContactUpdate); Java picks between the two by the
     * argument's static type, so a ContactUpdateResult lands in onContactInfo instead.
     */
    public void onContactUpdate(ContactUpdateResult result) {
        onContactInfo(result);
    }

    public void onRequest(InboundMessage message) {
        onInboundMessage(message);
    }

    public void onResponse(RegisterReply reply) {
        onMessageReceipt(reply);
    }

    /**
     * onResponse has three overloads chosen at compile time by argument type: RegisterReply goes
     * to onMessageReceipt, SyncResponse to onSyncResponse, and an argument typed as SyncInfo to
     * onUnsupportedMessage.
     */
    public void onResponse(SyncInfo message) {
        onUnsupportedMessage(message);
    }

    public void onResponse(SyncResponse response) {
        onSyncResponse(response);
    }

    /**
     * A StatusReply goes to onMessageStatus.
     */
    public void onStatus(StatusReply reply) {
        onMessageStatus(reply);
    }
}
