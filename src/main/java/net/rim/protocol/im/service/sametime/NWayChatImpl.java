/*
 * Runs one multi-party Sametime chat for a SessionLogin and relays its events to the session's
 * server listener. An outgoing chat starts in invite, which installs ChatUIFactory on the
 * session's ChatUI and creates a meeting; the factory's createView then captures the ChatModel and
 * its Place and attaches a ChatListenerUI. An incoming chat starts from a stored Invitation, and
 * acceptInvitation builds the ChatModel from it directly. Sending, typing, joining and leaving
 * take effect only once model or chatPlace is set. The listener turns messages, typing, joins,
 * declines and departures of other users into server-listener calls keyed by chatId, and cleanup
 * detaches it from the model.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.chatui.AddToListListener;
import com.lotus.sametime.chatui.ChatMessage;
import com.lotus.sametime.chatui.ChatModel;
import com.lotus.sametime.chatui.ChatModelListener;
import com.lotus.sametime.chatui.ChatUI;
import com.lotus.sametime.chatui.DefaultChatFactory;
import com.lotus.sametime.chatui.DialogListener;
import com.lotus.sametime.chatui.JoinMeetingListener;
import com.lotus.sametime.chatui.MeetingInfo;
import com.lotus.sametime.chatui.ServerAttributes;
import com.lotus.sametime.chatui.UrlClickListener;
import com.lotus.sametime.chatui.conf.ConfModelListener;
import com.lotus.sametime.chatui.im.ImModelListener;
import com.lotus.sametime.chatui.invitation.Invitation;
import com.lotus.sametime.chatui.invitation.InviteDialogListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.places.Place;

import java.awt.Dialog;
import java.awt.Window;
import java.util.TooManyListenersException;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.NWayChat;

public class NWayChatImpl implements NWayChat {
        private SessionLogin session;
        private String chatId, chatName;

        /**
         * Set only by the four-argument constructor; acceptInvitation needs it to build a model.
         */
        private Invitation invitation;
        /**
         * Null until createView or acceptInvitation supplies it; most operations do nothing while
         * it is null.
         */
        private ChatModel model;
        /**
         * Cached Place of the model, filled lazily because the model may have no place yet when it
         * is created.
         */
        private Place chatPlace;
        /**
         * The one listener registered on model for IM, conference and chat events; cleanup removes
         * it.
         */
        private ChatListenerUI chatListener;

        /**
         * Constructor for an outgoing chat: with no invitation, model can only come from
         * createView after invite.
         */
        public NWayChatImpl(SessionLogin session, String chatId, String chatName) {
                this.session = session;
                this.chatId = chatId;
                this.chatName = chatName;
        }

        /**
         * Constructor for a chat this user was invited to; the invitation is kept until
         * acceptInvitation turns it into a model.
         */
        public NWayChatImpl(SessionLogin session, String chatId, String chatName, Invitation anInvitation) {
                this(session, chatId, chatName);
                this.invitation = anInvitation;

        }
        public String getChatId() {
                return chatId;
        }


        public String getChatName() {
                return chatName;
        }


        /**
         * The chatName parameter shadows the field: createMeeting and inviteToConference get the
         * parameter, while the log line uses this.chatName. Nothing happens when ownerId does not
         * resolve to an STUser.
         */
        public synchronized void invite(String chatName, String ownerId, String[] participants) {
                // Get users from buddylist
                //
                BuddyListImpl blist = (BuddyListImpl) session.getBuddyList();
                STObject owner = blist.resolve(ownerId);

                // Build up chat
                //
                if (owner instanceof STUser) {

                        // The first call creates the meeting; once a model exists, later calls
                        // only invite the owner into the running conference.
                        if (model == null) {

                                // Make the array
                                //
                                STUser[] users = new STUser[1 + participants.length];

                                // Owner goes first
                                //
                                users[0] = (STUser)owner;

                                // Make the users
                                //
                                for (int i = 0; i < participants.length; i++) {
                                        // Participants fill slots 1..n after the owner, e.g. two
                                        // participants give the array [owner, p0, p1]. Each
                                        // resolve result is cast directly, so each participant is
                                        // expected to resolve to an STUser.
                                        users[i + 1] = (STUser)blist.resolve(participants[i]);
                                }

                                ChatUI chat = session.getChatUI();

                                // Installed before createMeeting; model is assigned only in this
                                // factory's createView or, for an invitation, in acceptInvitation.
                                chat.setChatFactory(new ChatUIFactory());
                                // Do the invitation
                                //
                                IMLogger.log(session.getDeviceIdentificationString(), IMLogger.getResource("IM_CREATE_MULTI_CHAT"), IMLogger.getResource("IM_CREATE_MULTI_CHAT")+chatId+IMLogger.getResource("IM_CREATE_MULTI_CHAT")+this.chatName);
                                // model is still null right after this call, so sendMessage,
                                // sendTyping and joinParticipants stay no-ops until createView has
                                // run.
                                chat.createMeeting(MeetingTypes.ST_CHAT_MEETING, chatId, chatName, false, users);


                        } else {

                                if (model != null) {

                                        STUser users[] = new STUser[1];
                                        users[0] = (STUser)owner;

                                        // Only the owner is invited on this path; the participants
                                        // array is not used here.
                                        model.inviteToConference(users, chatName);
                                }
                        }

                }
        }


        public void joinParticipants(String[] participants) {
                // Does nothing before the chat model exists, so participants can only be joined
                // after the meeting is set up or accepted.
                if (participants != null && model != null) {
                        // Get users from buddylist
                        //
                        BuddyListImpl blist = (BuddyListImpl) session.getBuddyList();

                  // Make users to join chat
                  //
                  for (int i = 0; i < participants.length; i++) {
                     STObject user = blist.resolve(participants[i]);

                     // Ids that resolve to something other than an STUser, or to null, are skipped
                     // without notice.
                     if (user instanceof STUser) {
                              model.autoInviteToConference((STUser)user);
                      }
                  }

                }
        }


        public void leave(String description) {
                // Chat place
                //

                if (chatPlace != null) {
                        // Prefers the cached place, otherwise the model's current place; with
                        // neither, the call has no effect.
                        chatPlace.leave(0);
                } else {
                        if (model != null && model.getPlace() != null) {
                                model.getPlace().leave(0);
                        }
                }


        }

        public void sendMessage(String message) {
                IMLogger.log(session.getDeviceIdentificationString(), IMLogger.getResource("ST_SEND_MULTI_CHAT"), IMLogger.getResource("IM_CREATE_MULTI_CHAT")+chatId );
                IMLogger.log(5, IMLogger.getResource("ST_MESSAGE")+message);

                // Order of attempts: cached place, then the model's place (cached for next time),
                // then the model itself when it has no place yet. Without a model the message is
                // logged but not sent.
                if (chatPlace != null) {
                        chatPlace.sendText(message);
                } else {
                        if (model != null) {
                                chatPlace = model.getPlace();

                                if (chatPlace != null) {
                                        chatPlace.sendText(message);
                                } else {
                                        model.sendMessage(message);
                                }
                        }
                }

        }

        public void sendTyping(boolean typing) {
                // true maps to response-started and false to response-cleared; without a model no
                // typing notice goes out.
                if (model != null && typing)
                        model.sendResponseStarted();
                else if (model != null && !typing)
                        model.sendResponseCleared();
        }

        public void acceptInvitation(boolean accept, String reason) {


                // Builds the model only once and only for an incoming invitation, so repeated
                // calls do not stack listeners; for an outgoing chat model comes from createView
                // instead.
                if (invitation != null && model == null) {
                        model = new ChatModel(session.getSession(), invitation);
                        chatListener = new ChatListenerUI();

                        model.addImModelListener(chatListener);
                        model.addConfModelListener(chatListener);
                        model.addChatModelListener(chatListener);
                }

                // The accept or decline goes to the model; with neither an invitation nor a model
                // the call has no effect.
                if (accept) {
                        if (model != null)
                                model.acceptInvitation();

                } else {
                        if (model != null)
                                model.declineInvitation();
                }
        }

        public void cleanup() {
                // Only detaches the listener; model, chatPlace and invitation stay set.
                if (model != null && chatListener != null) {
                        model.removeImModelListener(chatListener);
                        model.removeConfModelListener(chatListener);
                        model.removeChatModelListener(chatListener);

                }
        }

        /**
         * Chat factory with no windows: the dialog, position and listener hooks are empty or
         * return null, and only createView does real work.
         */
        class ChatUIFactory extends DefaultChatFactory {
                ChatUIFactory() {
                        // Uses the outer object's session to get the STSession, so the factory can
                        // only be built once session is set.
                        super(session.getSession());

                }
                public void addAddToListListener(AddToListListener listener) throws TooManyListenersException {
                }
                public void addUrlClickListener(UrlClickListener listener) {
                }
                public void closeAllWindows() {
                }
                public void createView(ChatModel aModel, String title, boolean incoming) {
                        // Replaces model and chatPlace with the new view's model and attaches a
                        // fresh ChatListenerUI; a null model is ignored.
                        if ( aModel != null ) {
                                IMLogger.log(session.getDeviceIdentificationString(), IMLogger.getResource("IM_CREATE_MULTI_CHAT"), IMLogger.getResource("IM_CREATE_MULTI_CHAT")+chatId+IMLogger.getResource("IM_CREATE_MULTI_CHAT")+chatName);
                                model = aModel;
                                // The place may still be null here; sendMessage fetches it again
                                // later.
                                chatPlace = model.getPlace();

                                chatListener = new ChatListenerUI();


                                model.addImModelListener(chatListener);
                                model.addConfModelListener(chatListener);
                                model.addChatModelListener(chatListener);
                        }
                }
                public void displayErrorMessage(STSession arg0, int arg1, boolean arg2) {
                }

                public Dialog doInviteDialog(STSession arg0, MeetingTypes arg1, String arg2, String arg3, STUser[] arg4,
                        boolean arg5, InviteDialogListener arg6) {
                        return null;
                }
                public AddToListListener getAddToListListener() {
                        return null;
                }
                public int getCascadingDirection() {
                        return 0;
                }
                public void position(Window arg0) {
                }
                public void removeAddToListListener(AddToListListener arg0) {
                }
                public void removeUrlClickListener(UrlClickListener arg0) {
                }
                public void setCascadingDirection(int arg0) {
                }
                public void showJoinDialog(STSession arg0, MeetingInfo arg1, STUser arg2, String arg3,
                        JoinMeetingListener arg4) {
                }

                public void showMeetingInfoDialog(boolean arg0, DialogListener arg1) {
                }
                public void showMeetingInfoDialog(boolean arg0) {
                }
        }

        /**
         * A single listener registered for all three model listener types; the user-event
         * callbacks compare the event user with session.getSTUser so this user's own activity is
         * not echoed back.
         */
        class ChatListenerUI implements ImModelListener, ConfModelListener, ChatModelListener {
                public void enableSendMessage(boolean arg0) {
                }
                public void messageReceived(ChatMessage message) {
                        // Get user
                        //
                        STUser me = session.getSTUser();
                        STUser user = message.getUser();

                        // Skip messages while the model has no place yet
                        //
                        if (model != null && model.getPlace() == null) {
                                // Messages that arrive while the model exists but has no place are
                                // dropped, so nothing is forwarded before the chat place is ready.
                                return;
                        }

                        if (me != null && user != null) {
                           IMLogger.log(session.getDeviceIdentificationString(), IMLogger.getResource("ST_RECEIVE_MULTI_CHAT"), IMLogger.getResource("IM_CREATE_MULTI_CHAT")+chatId+IMLogger.getResource("ST_USER")+user.getName());
                        }

                        // Ignore if user == me
                        //
                        if (user.getId().equals(me.getId()) == false) {
                                try {
                                        IMLogger.log(5, IMLogger.getResource("ST_MESSAGE")+message.getText());
                                        // Forwards the sender's id string, name, chatId and the
                                        // text; any exception from the server listener is
                                        // swallowed so it cannot escape into the Sametime
                                        // callback.
                                        session.getServerListener().onServerMultiMessage(user.getId().getId(), user.getName(),
                                                null, getChatId(), message.getText());
                                } catch (Exception exp) {
                                        // Ignore
                                }
                        }

                }

                public void encryptionModeChanged(boolean arg0) {
                }
                /**
                 * Typing cleared by another user is only logged, not forwarded, unlike
                 * responseStarted.
                 */
                public void responseCleared(STUser user) {
                        // Get user
                        //
                        STUser me = session.getSTUser();

                        // Ignore if user == me
                        //
                        if (user.getId().equals(me.getId()) == false) {
                           IMLogger.log(session.getDeviceIdentificationString(), IMLogger.getResource("ST_RESPONSE_CLEARED"), IMLogger.getResource("IM_CREATE_MULTI_CHAT")+chatId+IMLogger.getResource("ST_USER")+user.getName());
                        }
                }
                public void responseStarted(STUser user) {
                        // Get user
                        //
                        STUser me = session.getSTUser();

                        // Ignore if user == me
                        //
                        if (user.getId().equals(me.getId()) == false) {
                           IMLogger.log(session.getDeviceIdentificationString(), IMLogger.getResource("ST_RESPONSE_STARTED"), IMLogger.getResource("IM_CREATE_MULTI_CHAT")+chatId+IMLogger.getResource("ST_USER")+user.getName());
                        try {
                           // Reports typing started for chatId; no matching cleared call is sent
                           // from responseCleared.
                           session.getServerListener().onServerTyping(user.getId().getId(), true, getChatId());
                        } catch (Exception exp) {
                           // Ignore
                        }
                        }

                }
                public void sendFailed(int arg0) {
                }
                public void setVisible(boolean arg0) {
                }
                /**
                 * Conference and meeting switches are not handled; they are only logged.
                 */
                public void switchToConference() {
                   IMLogger.log(session.getDeviceIdentificationString(), IMLogger.getResource("ST_SW_CONF"), IMLogger.getResource("IM_FEATURE_NOT_SUPPORTED"));
                }

                public void switchToMeeting(MeetingInfo arg0) {
                   IMLogger.log(session.getDeviceIdentificationString(), IMLogger.getResource("ST_SW_MEETING"), IMLogger.getResource("IM_FEATURE_NOT_SUPPORTED"));
                }
                public void toFront() {
                }
                /**
                 * A decline is reported through onInviteParticipantResponse with the same argument
                 * pattern userEntered uses; the display name is the nickname, or the name when the
                 * nickname is null.
                 */
                public void invitationDeclined(STUser user, int arg1) {
                   STUser me = session.getSTUser();

                   // Ignore if user == me
                   //
                   if (user.getId().equals(me.getId()) == false) {
                      IMLogger.log(session.getDeviceIdentificationString(), IMLogger.getResource("ST_DECLINE_MULTICHAT"), IMLogger.getResource("IM_CREATE_MULTI_CHAT")+chatId+IMLogger.getResource("ST_USER")+user.getName());
                      try {
                         session.getServerListener().onInviteParticipantResponse(0, null, getChatId(), user.getId().getId(), user.getNickName() == null ? user.getName() : user.getNickName());
                         } catch (Exception exp) {
                            // Ignore
                         }
                  }
                }
                public void toolsEnabled(ServerAttributes arg0) {
                }
                /**
                 * A user entering the chat is reported as an invite response for chatId.
                 */
                public void userEntered(STUser user) {
                   STUser me = session.getSTUser();

                   // Ignore if user == me
                   //
                   if (user.getId().equals(me.getId()) == false) {
                      IMLogger.log(session.getDeviceIdentificationString(), IMLogger.getResource("ST_JOIN_MULTICHAT"), IMLogger.getResource("IM_CREATE_MULTI_CHAT")+chatId+IMLogger.getResource("ST_USER")+user.getName());
                      try {
                         session.getServerListener().onInviteParticipantResponse(0, null, getChatId(), user.getId().getId(), user.getNickName() == null ? user.getName() : user.getNickName());
                         } catch (Exception exp) {
                            // Ignore
                         }
                  }
                }

                public void userLeft(STUser user) {
                   STUser me = session.getSTUser();


                   // Ignore if user == me
                   //
                   if (user.getId().equals(me.getId()) == false) {
                      try {
                         IMLogger.log(session.getDeviceIdentificationString(), IMLogger.getResource("ST_LEFT_MULTICHAT"), IMLogger.getResource("IM_CREATE_MULTI_CHAT")+chatId+IMLogger.getResource("ST_USER")+user.getName());
                         // Tells the server listener the user left chatId; the log call sits
                         // inside the try, so its failures are swallowed too.
                         session.getServerListener().onLeaveConversationBroadcast(getChatId(), user.getId().getId());
                  } catch (Exception exp) {
                     // Ignore
                  }
                  }
                }

        }

}
