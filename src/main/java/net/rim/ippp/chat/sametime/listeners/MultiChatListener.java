/*
 * Forwards events from one multi-user chat model to the device client, and passes the client's own
 * typing and invitation answers back to the model. Both constructors register this object on the
 * model's IM, conference and chat listener lists, and detachListeners takes it off all three
 * again. Each forwarding callback ignores the local user, resolves the room's service key through
 * the connection, logs the event and calls the connection's request sender, swallowing any
 * exception. userEntered also records the room's place, wakes threads that wait on the room's
 * members lock, and can ask for a status refresh.
 */
package net.rim.ippp.chat.sametime.listeners;

import com.lotus.sametime.chatui.ChatMessage;
import com.lotus.sametime.chatui.ChatModel;
import com.lotus.sametime.chatui.ChatModelListener;
import com.lotus.sametime.chatui.MeetingInfo;
import com.lotus.sametime.chatui.ServerAttributes;
import com.lotus.sametime.chatui.conf.ConfModelListener;
import com.lotus.sametime.chatui.im.ImModelListener;
import com.lotus.sametime.chatui.invitation.Invitation;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.UserInPlace;

import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.chat.sametime.BuddyListManager;
import net.rim.ippp.chat.sametime.ChatRoom;
import net.rim.ippp.chat.sametime.SametimeConnection;
import net.rim.ippp.chat.sametime.UserStatusListener;

public class MultiChatListener implements ImModelListener, ConfModelListener, ChatModelListener {

    // members
    private final ChatRoom      context;

    /**
     * Gives the login id, log tag, service-key resolution, request sender and bridge to every
     * callback; userEntered does nothing at all when this is null.
     */
    private SametimeConnection  connection;
    /**
     * Set by both constructors and not reassigned anywhere in this class, so the listener
     * registrations and the removals in detachListeners always act on the same model.
     */
    private ChatModel           chatModel;

    /**
     * Wraps a model that is already built; the three add calls are what make the callbacks below
     * fire.
     */
    public MultiChatListener(ChatRoom context, SametimeConnection connection, ChatModel _chatModel) {
        this.context = context;
        this.connection = connection;
        this.chatModel = _chatModel;

        chatModel.addImModelListener(this);
        chatModel.addConfModelListener(this);
        chatModel.addChatModelListener(this);
    }

    /**
     * Joins through an invitation: the room takes the invitation's meeting info before the model
     * is built, and the invitation is only answered later through respondToInvitation.
     */
    public MultiChatListener(ChatRoom context, SametimeConnection connection, Invitation _invitation) {
        this.context = context;
        this.context.setMeetingInfo(_invitation.getMeetingInfo());
        this.connection = connection;
        // The new model is bound to the connection's current session, so that session must already
        // exist when this constructor runs.
        this.chatModel = new ChatModel(this.connection.getSession(), _invitation);

        chatModel.addImModelListener(this);
        chatModel.addConfModelListener(this);
        chatModel.addChatModelListener(this);
    }

    // implemented chat interfaces
    public void enableSendMessage(boolean param) {
    }

    public void encryptionModeChanged(boolean param) {
    }

    /**
     * Sends each chat line from another participant to the client as user id, display name, a null
     * argument, the resolved service key and the text.
     */
    public void messageReceived(ChatMessage chatMessage) {

        // Skip Myself
        STUser stuser = chatMessage.getUser();
        // Here the local user is recognised by its type, MyselfInPlace, while the typing and leave
        // callbacks compare ids with the login id instead.
        if (stuser != null && stuser instanceof MyselfInPlace) return;
        @SuppressWarnings("deprecation")
        String userId = stuser.getId().getId();

        // ServiceKey
        String serviceKey = connection.resolveServiceKey(context.getServiceKey());

        // Log
        ProxyLog.logWithDevice(connection.getLogTag(), ProxyLog.lookupKey("ST_RECEIVE_MULTI_CHAT"),
                               ProxyLog.lookupKey("IM_CHAT_ID") + context.getServiceKey() +
                               ProxyLog.lookupKey("ST_USER") + userId);

        // Send the Message
        try {
            // A failed send is dropped silently, so the log line above is the only trace that the
            // message arrived.
            connection.getRequestSender().sendMessage(userId, stuser.getName(), null,
                                                    serviceKey, chatMessage.getText());
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Turns another participant's "stopped typing" event into a composing state of false for the
     * client, keyed by that participant's id.
     */
    public void responseCleared(STUser stuser) {

        // Skip Myself
        if (connection != null && connection.getLoginId().equals(stuser.getId().getId())) return;

        // ServiceKey
        String serviceKey = connection.resolveServiceKey(context.getServiceKey());

        // Log
        ProxyLog.logWithDevice(connection.getLogTag(), ProxyLog.lookupKey("ST_RESPONSE_CLEARED"),
                               ProxyLog.lookupKey("IM_CHAT_ID") + context.getServiceKey() +
                               ProxyLog.lookupKey("ST_USER") + stuser.getName());

        // Send Client clear composing.
        try {
            // Uses the same user id and service key as responseStarted, so the client can pair the
            // start and stop events.
            connection.getRequestSender().sendComposingState(stuser.getId().getId(), false, serviceKey);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * The counterpart of responseCleared: another participant starting to type becomes a composing
     * state of true.
     */
    public void responseStarted(STUser stuser) {

        // Skip Myself
        if (connection != null && connection.getLoginId().equals(stuser.getId().getId())) return;

        // ServiceKey
        String serviceKey = connection.resolveServiceKey(context.getServiceKey());

        // Log
        ProxyLog.logWithDevice(connection.getLogTag(), ProxyLog.lookupKey("ST_RESPONSE_STARTED"),
                               ProxyLog.lookupKey("IM_CHAT_ID") + context.getServiceKey() +
                               ProxyLog.lookupKey("ST_USER") + stuser.getName());

        // Send Client Composing.
        try {
            connection.getRequestSender().sendComposingState(stuser.getId().getId(), true, serviceKey);
        } catch (Exception e) {
            // ignored
        }
    }

    public void sendFailed(int errorCode) {
    }

    public void setVisible(boolean param) {
    }

    public void toFront() {
    }

    /**
     * Only logs that the feature is not supported; the room stays a plain chat and the meeting
     * info is not used.
     */
    public void switchToMeeting(MeetingInfo meetingInfo) {

        // Not Implemented
        ProxyLog.logWithDevice(connection.getLogTag(), ProxyLog.lookupKey("ST_SW_MEETING"),
                ProxyLog.lookupKey("IM_FEATURE_NOT_SUPPORTED"));
    }

    /**
     * Reports the user who declined through sendParticipantStatus, with the same arguments that
     * userEntered sends for a new member.
     */
    public void invitationDeclined(STUser stuser, int code) {

        // Skip Myself
        if (stuser instanceof MyselfInPlace) return;

        // ServiceKey
        String serviceKey = connection.resolveServiceKey(context.getServiceKey());

        // Log
        ProxyLog.logWithDevice(connection.getLogTag(), ProxyLog.lookupKey("ST_DECLINE_MULTICHAT"),
                               ProxyLog.lookupKey("IM_CHAT_ID") + context.getServiceKey() +
                               ProxyLog.lookupKey("ST_USER") + stuser.getName());

        // Notify client
        try {
            // The display name is the nickname when it is set, otherwise the user name; for
            // example, a null nickname and the name "pat" send "pat".
            connection.getRequestSender().sendParticipantStatus(0, null,
                           serviceKey, stuser.getId().getId(),
                   ((stuser.getNickName() != null) ? stuser.getNickName() : stuser.getName()));
        } catch (Exception e) {
            // ignored
        }
    }

    public void toolsEnabled(ServerAttributes attributes) {
    }

    /**
     * The place is stored and the join is logged for every entrant, the local user included,
     * because both steps come before the self check; only other users wake waiters and reach the
     * client.
     */
    public void userEntered(STUser stuser) {

        if (connection == null)
            return;

        // Set the room with the place name
        if ( stuser instanceof UserInPlace ) {
            // Each UserInPlace entrant overwrites the room's place, the local user's own entry
            // included.
            context.setPlace( ((UserInPlace) stuser).getPlace() );
        }

        // ServiceKey
        String serviceKey = connection.resolveServiceKey(context.getServiceKey());

        // Log
        ProxyLog.logWithDevice(connection.getLogTag(), ProxyLog.lookupKey("ST_JOIN_MULTICHAT"),
                               ProxyLog.lookupKey("IM_CHAT_ID") + context.getServiceKey() +
                               ProxyLog.lookupKey("ST_USER") + stuser.getName());

        // Skip Myself
        if (connection.getLoginId().equals(stuser.getId().getId())) return;

        // Wake up threads waiting on the room members lock
        synchronized(this.context.getMembersLock()) {
            // notifyAll has to run while this thread holds the lock's monitor, otherwise Java
            // throws IllegalMonitorStateException; waiting threads wake when a member other than
            // the local user joins.
            this.context.getMembersLock().notifyAll();
        }

        @SuppressWarnings("deprecation")
        String userId = stuser.getId().getId();
        try {

            // Look up a status listener for the user when the bridge reports state 100
            UserStatusListener userStatusListener = null;
            // A status listener is looked up only when the bridge reports the value 100 for this
            // user; the bridge is cast to BuddyListManager, and a ClassCastException lands in the
            // catch below before the client is notified.
            if (connection.getBridge().getUserStatus(userId) == 100) {
                userStatusListener = ((BuddyListManager) connection.getBridge()).getStatusListener(stuser);
            }

            // Notify client
            connection.getRequestSender().sendParticipantStatus(0, null,
                           serviceKey, stuser.getId().getId(),
                   ((stuser.getNickName() != null) ? stuser.getNickName() : stuser.getName()));

            // Request User Refresh
            if (userStatusListener != null) {
                // Runs only after the participant status has gone out, and only if a listener was
                // found above.
                userStatusListener.refreshStatus(true);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Tells the client to remove another participant; key resolution and logging are inside the
     * try too, so a failure at any step ends the callback silently.
     */
    public void userLeft(STUser stuser) {

        // Skip Myself
        if (connection != null && connection.getLoginId().equals(stuser.getId().getId())) return;

        try {

            // ServiceKey
            String serviceKey = connection.resolveServiceKey(context.getServiceKey());

            // Log
            ProxyLog.logWithDevice(connection.getLogTag(), ProxyLog.lookupKey("ST_LEFT_MULTICHAT"),
                                   ProxyLog.lookupKey("IM_CHAT_ID") + context.getServiceKey() +
                                   ProxyLog.lookupKey("ST_USER") + stuser.getName());

            // Remove the user
            connection.getRequestSender().sendParticipantLeft(serviceKey, stuser.getId().getId());
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Like switchToMeeting, this only logs that the feature is not supported and changes no state.
     */
    public void switchToConference() {

        // Not Implemented
        ProxyLog.logWithDevice(connection.getLogTag(), ProxyLog.lookupKey("ST_SW_CONF"),
                ProxyLog.lookupKey("IM_FEATURE_NOT_SUPPORTED"));
    }

    public ChatModel getChatModel() {
        return this.chatModel;
    }

    /**
     * true sends "response started" and false sends "response cleared" to the model; if there is
     * no model, nothing happens.
     */
    public void sendResponseState(boolean isResponseState) {
        if (this.chatModel != null) {
            if (this.chatModel != null && isResponseState)
                this.chatModel.sendResponseStarted();
            else if (this.chatModel != null && !isResponseState)
                this.chatModel.sendResponseCleared();
        }
    }

    /**
     * Accepts or declines through the model; this matters for a listener built from an Invitation,
     * where joining depends on this answer.
     */
    public void respondToInvitation(boolean accepted) {
        if (this.chatModel != null) {
            if (accepted)
                this.chatModel.acceptInvitation();
            else
                this.chatModel.declineInvitation();
        }
    }

    /**
     * Removes this object from the three lists it joined in the constructor, in reverse order; the
     * model reference is kept, so getChatModel still returns it afterwards.
     */
    public void detachListeners() {
        if (this.chatModel != null) {
            this.chatModel.removeChatModelListener(this);
            this.chatModel.removeConfModelListener(this);
            this.chatModel.removeImModelListener(this);
        }
    }
}
