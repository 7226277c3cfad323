/*
 * Runs one multi-user Sametime chat for an ImSession and relays its events outward. onUpdate
 * either starts a meeting, installing a chat factory whose createView callback stores the
 * resulting ChatModel and Place and attaches a ChatListener, or, once a model exists, invites one
 * more user into it. onStateChange instead builds the model from a received Invitation and accepts
 * or declines it. setUserId sends text, setActive sends typing state, setDomain leaves the place
 * and reset detaches the listener. ChatListener forwards other participants' messages, typing and
 * membership changes through the session's error responder.
 */
package net.rim.ippp.chat;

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
import com.lotus.sametime.chatui.invitation.InviteDialogListener;
import com.lotus.sametime.chatui.invitation.Invitation;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.places.Place;

import java.awt.Dialog;
import java.awt.Window;
import java.util.TooManyListenersException;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.messaging.SessionListener;

public class MultiChat implements SessionListener {

	/*
	 * The account chat belongs to
	 */
	private ImSession context;

	/*
	 * Chat conversation name
	 */
	private String domain;

	/**
	 * Reported as the group id in the chat creation log.
	 */
	private String userId;

	/*
	 * Multi chat invitation
	 */
	private Invitation invitation;

	/*
	 * Chat UI component provided by IBM library
	 */
	private ChatModel chatModel;
	/**
	 * The single ChatListener attached to chatModel for IM, conference and chat events; reset
	 * detaches this same instance.
	 */
	private ChatListener listener;
	/**
	 * Place taken from the model; setUserId and setDomain use it before asking the model again.
	 */
	private Place place;

	/**
	 * Creates a chat with no model; the model appears later through onUpdate's factory callback.
	 */
	public MultiChat(ImSession context, String domain, String userId) {
		this.context = context;
		this.domain = domain;
		this.userId = userId;
	}

	/**
	 * For a chat joined by invitation: onStateChange later builds the model from this invitation.
	 */
	public MultiChat(ImSession context, String domain, String userId,
			Invitation invitation) {
		this(context, domain, userId);
		this.invitation = invitation;
	}

	public String getDomain() {
		return domain;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Synchronized on this chat, so two onUpdate calls run one at a time. If addTo does not
	 * resolve to an STUser, the call does nothing.
	 */
	public synchronized void onUpdate(String meetingId, String addTo,
			String[] allUsers) {
		BuddyListManager FromStr = (BuddyListManager) context.getBuddyHandler();
		STObject userObj = FromStr.resolveUser(addTo);
		if (!(userObj instanceof STUser))
			return;
		// chatModel is set only inside createView, so this branch runs until the library has
		// called back; after that, the else branch invites addTo into the existing conference.
		if (chatModel == null) {		

			STUser[] members;
			{
				// The added user takes slot 0 and allUsers follow in order: with allUsers {a, b},
				// members is {addTo, a, b}, length 3.
				members = new STUser[1 + allUsers.length];
				members[0] = (STUser) userObj;
				for (int j = 0; j < allUsers.length; j++) {
					members[j + 1] = (STUser) FromStr.resolveUser(allUsers[j]);
				}
			}

			ChatUI ui = context.getChatUI();

			// The factory is installed on the session's ChatUI before createMeeting, so that the
			// meeting's view is created through this factory.
			ui.setChatFactory(new DefaultChatFactory(context.getSession()) {
				public void createView(ChatModel model, String url,
						boolean bringToFront) {
					if (model != null) {
						LogUtil.logEvent(
								getContext(MultiChat.this).getKey(),
								LogUtil
										.formatKey("IM_CREATE_MULTI_CHAT"),
								LogUtil
 
										.formatKey("IM_CREATE_MULTI_CHAT")
										+ getTitle(MultiChat.this)
                                        + LogUtil
 
										.formatKey("IM_CREATE_MULTI_CHAT")
										+ getGroupId(MultiChat.this));

						// Captures the model and its place, then attaches one ChatListener for all
						// three event kinds.
						setChatModel(MultiChat.this, model);
					
						setPlace(MultiChat.this, getChatModel(
								MultiChat.this).getPlace());
						
						setListener(MultiChat.this, new ChatListener());
						getChatModel(MultiChat.this).addImModelListener(
								getListener(MultiChat.this));
						getChatModel(MultiChat.this)
								.addConfModelListener(
										getListener(MultiChat.this));
						getChatModel(MultiChat.this)
								.addChatModelListener(
										getListener(MultiChat.this));
					}

				}

				// The remaining overrides do nothing or return null or zero, so this factory opens
				// no windows or dialogs of its own.
				public void closeAllWindows() {
				}

				public void showMeetingInfoDialog(boolean modal) {
				}

				public void addAddToListListener(AddToListListener l)
						throws TooManyListenersException {
				}

				public void addUrlClickListener(UrlClickListener l) {
				}

				public void removeAddToListListener(AddToListListener l) {
				}

				public void removeUrlClickListener(UrlClickListener l) {
				}

				public AddToListListener getAddToListListener() {
					return null;
				}

				public int getCascadingDirection() {
					return 0;
				}

				public void position(Window dialog) {
				}

				public void setCascadingDirection(int direction) {
				}

				public Dialog doInviteDialog(STSession session,
						MeetingTypes meetingType, String title,
						String meetingId, STUser[] facilitators,
						boolean modal, InviteDialogListener listener) {
					return null;
				}

				public void showJoinDialog(STSession session,
						MeetingInfo meeting, STUser creator, String message,
						JoinMeetingListener listener) {
				}

				public void showMeetingInfoDialog(boolean modal,
						DialogListener listener) {
				
				}

				public void displayErrorMessage(STSession session,
						int reason, boolean bringToFront) {
				}

			});
			LogUtil.logEvent(context.getKey(), LogUtil
					.formatKey("IM_CREATE_MULTI_CHAT"), LogUtil
					.formatKey("IM_CREATE_MULTI_CHAT")
					+ domain
                    + LogUtil
					.formatKey("IM_CREATE_MULTI_CHAT")
					+ userId);

			// Starts a chat meeting titled by domain with the collected members; chatModel stays
			// null until createView is called.
			ui.createMeeting(MeetingTypes.ST_CHAT_MEETING, domain, meetingId,
					false, members);
		} else if (chatModel != null) {
			// Wraps the single user in an array because inviteToConference takes a list of users.
			STUser[] muser = new STUser[1];
			muser[0] = (STUser) userObj;
			chatModel.inviteToConference(muser, meetingId);
		}
	}

	public void autoInvite(String[] users) {

		// Before a model exists there is no conference, so the call does nothing. Names that do
		// not resolve to an STUser are skipped.
		if (users == null || chatModel == null)
			return;

		 BuddyListManager buddylist = (BuddyListManager) context.getBuddyHandler();
		for (int i = 0; i < users.length; i++) {
			String fromStr = users[i];
			STObject addTo = buddylist.resolveUser(fromStr);
			if (addTo instanceof STUser)
				chatModel.autoInviteToConference((STUser) addTo);
		}

	}

 
	public void setDomain(String domain) {

        	// Leaves the cached place when there is one, otherwise the model's own place. With
        	// neither, nothing happens.
        	if(place != null){

        		place.leave(0);

        	} else if(chatModel != null && chatModel.getPlace() != null){

        		chatModel.getPlace().leave(0); 
       	 }
	}

	public void setUserId(String body)  {
		LogUtil.logEvent(context.getKey(), LogUtil
				.formatKey("ST_SEND_MULTI_CHAT"),
				LogUtil
						.formatKey("IM_CREATE_MULTI_CHAT")
						+ domain);

		LogUtil.logMessage(5, LogUtil.formatKey("ST_MESSAGE") + body);

		// Delivers the text to the cached place, or else to the model's place, caching it for
		// later calls. Failing both, it goes through the model's sendMessage. Without a model, the
		// text is only logged.
		if(place != null){

			place.sendText(body);

		} else if(chatModel != null){

			place = chatModel.getPlace();
			if (place != null) {
				place.sendText(body);
			} else {
				chatModel.sendMessage(body);
			}
		}
	}

	/**
	 * Maps true to sendResponseStarted and false to sendResponseCleared, the typing indicator.
	 * Without a model, nothing is sent.
	 */
	public void setActive(boolean isActive) {

		if(chatModel != null && isActive){

			chatModel.sendResponseStarted();

		} else if(chatModel != null && !isActive){

			chatModel.sendResponseCleared();
		}
	}

	public void onStateChange(boolean value, String reason)  {

		// Builds the model from the stored invitation only on a call where no model exists yet. It
		// attaches the same three listeners that createView would.
		if (invitation != null && chatModel == null) {
			chatModel = new ChatModel(context.getSession(), invitation);
			listener = new ChatListener();
			chatModel.addImModelListener(listener);
			chatModel.addConfModelListener(listener);
			chatModel.addChatModelListener(listener);	
		}
		// true accepts the invitation and false declines it. A chat that has neither an invitation
		// nor a model ignores the call.
		if (value) {
			if (chatModel != null)
				chatModel.acceptInvitation();
		} else {
			if (chatModel != null){
				chatModel.declineInvitation();
			}
		}
	}

	public void reset() {
		// Only detaches the listener; chatModel and listener stay assigned, so later calls still
		// see a model.
		if (chatModel != null && listener != null) {
			chatModel.removeImModelListener(listener);
			chatModel.removeConfModelListener(listener);
			chatModel.removeChatModelListener(listener);
		}
	}

	/*
	 * Listen to all events happen on a chat UI window
	 */
	class ChatListener implements ImModelListener, ConfModelListener,
			ChatModelListener {
		public void enableSendMessage(boolean enabled) {
		}

		public void encryptionModeChanged(boolean encrypted) {
		}

		public void messageReceived(ChatMessage message) {

			STUser user = getContext(MultiChat.this).getUser();
			STUser addTo = message.getUser();
			// While a model exists but has no place yet, incoming messages are dropped.
			if (getChatModel(MultiChat.this) != null
					&& getChatModel(MultiChat.this).getPlace() == null)
				return;

			if (user != null && addTo != null)
				LogUtil.logEvent(getContext(MultiChat.this).getKey(),
						LogUtil.formatKey("ST_RECEIVE_MULTI_CHAT"),
						LogUtil
								.formatKey("IM_CREATE_MULTI_CHAT")
								+ getTitle(MultiChat.this)
	                            + LogUtil
										.formatKey("ST_USER")
								+ addTo.getName());

			// Messages from the account's own user are not forwarded. Others go to the error
			// responder with the sender's id and name and this chat's domain. A failing send is
			// caught and ignored, so it never propagates into the library callback.
			if (!addTo.getId().equals(user.getId())) {
				try {
					LogUtil.logMessage(5, LogUtil
							.formatKey("ST_MESSAGE")
							+ message.getText());

					getContext(MultiChat.this)
							.getErrorResponder().sendMessage(addTo.getId().getId(),
									addTo.getName(), null, getDomain(), message.getText());
				} catch (Exception de) {
				}
			}

		}

		/**
		 * Logs only when the participant is someone other than the account's user; nothing is
		 * forwarded.
		 */
		public void responseCleared(STUser participant) {

			STUser user = getContext(MultiChat.this).getUser();

			if (!participant.getId().equals(user.getId())) {
				LogUtil.logEvent(getContext(MultiChat.this).getKey(),
						LogUtil.formatKey("ST_RESPONSE_CLEARED"),
						LogUtil
								.formatKey("IM_CREATE_MULTI_CHAT")
								+ getTitle(MultiChat.this)
                                + LogUtil
										.formatKey("ST_USER")
								+ participant.getName());
			}
		}

		public void responseStarted(STUser participant) {

			STUser user = getContext(MultiChat.this).getUser();
			if (!participant.getId().equals(user.getId())) {
				LogUtil.logEvent(getContext(MultiChat.this).getKey(),
						LogUtil.formatKey("ST_RESPONSE_STARTED"),
						LogUtil
								.formatKey("IM_CREATE_MULTI_CHAT")
								+ getTitle(MultiChat.this)
                                + LogUtil
										.formatKey("ST_USER")
								+ participant.getName());
				// Forwards a typing-started notice for the participant in this chat, ignoring any
				// failure.
				try {
					getContext(MultiChat.this)
							.getErrorResponder()
							.sendTyping(participant.getId().getId(), true,
									getDomain());
				} catch (Exception de) {
				}
			}
		}

		public void sendFailed(int reason) {
		}

		public void setVisible(boolean visible) {
		}

		/**
		 * Meeting and conference switches are only logged as unsupported.
		 */
		public void switchToMeeting(MeetingInfo meeting) {
			LogUtil.logEvent(getContext(MultiChat.this).getKey(), LogUtil
					.formatKey("ST_SW_MEETING"), LogUtil
					.formatKey("IM_FEATURE_NOT_SUPPORTED"));
		}

		public void toFront() {
		}

		public void invitationDeclined(STUser participant, int reason) {
			STUser user = getContext(MultiChat.this).getUser();
			if (!participant.getId().equals(user.getId())) {
				LogUtil.logEvent(getContext(MultiChat.this).getKey(),
						LogUtil.formatKey("ST_DECLINE_MULTICHAT"),
						LogUtil
								.formatKey("IM_CREATE_MULTI_CHAT")
								+ getTitle(MultiChat.this)
                                + LogUtil
										.formatKey("ST_USER")
								+ participant.getName());
				// The member update carries the nickname when one is set, otherwise the name;
				// userEntered sends the same update.
				try {
					getContext(MultiChat.this)
							.getErrorResponder()
							.sendMemberUpdate(0, null,
									getDomain(),
									participant.getId().getId(),
									participant.getNickName() == null ? participant
											.getName() : participant
											.getNickName());
				} catch (Exception de) {
				}
			}
		}

		public void toolsEnabled(ServerAttributes attributes) {
		}

		public void userEntered(STUser participant) {
			STUser user = getContext(MultiChat.this).getUser();
			if (!participant.getId().equals(user.getId())) {
				LogUtil.logEvent(getContext(MultiChat.this).getKey(),
						LogUtil.formatKey("ST_JOIN_MULTICHAT"),
						LogUtil
								.formatKey("IM_CREATE_MULTI_CHAT")
								+ getTitle(MultiChat.this)
                                + LogUtil
										.formatKey("ST_USER")
								+ participant.getName());
				try {
					getContext(MultiChat.this)
							.getErrorResponder()
							.sendMemberUpdate(0, null,
									getDomain(),
									participant.getId().getId(),
									participant.getNickName() == null ? participant
											.getName() : participant
											.getNickName());
				} catch (Exception de) {
				}
			}

		}

		public void userLeft(STUser participant) {
			STUser user = getContext(MultiChat.this).getUser();
			if (!participant.getId().equals(user.getId())) {
				try {
					LogUtil.logEvent(getContext(MultiChat.this).getKey(),
							LogUtil.formatKey("ST_LEFT_MULTICHAT"),
							LogUtil
									.formatKey("IM_CREATE_MULTI_CHAT")
									+ getTitle(MultiChat.this)
                                    + LogUtil
											.formatKey("ST_USER")
									+ participant.getName());
					// Reports the participant's id as having left this chat's domain.
					getContext(MultiChat.this)
							.getErrorResponder()
							.sendMemberLeft(getDomain(), participant.getId().getId());
				} catch (Exception de) {
				}
			}
		}

		public void switchToConference() {
			LogUtil.logEvent(getContext(MultiChat.this).getKey(), LogUtil
					.formatKey("ST_SW_CONF"), LogUtil
					.formatKey("IM_FEATURE_NOT_SUPPORTED"));
		}
	}

	/**
	 * Static accessors give the anonymous factory and ChatListener explicit access to this chat's
	 * private fields. Each setter returns the value it stores.
	 */
	public static ImSession getContext(MultiChat chat) {
		return chat.context;
	}

	public static String getTitle(MultiChat chat) {
		return chat.domain;
	}

	public static String getGroupId(MultiChat chat) {
		return chat.userId;
	}

	public static ChatModel setChatModel(MultiChat chat, ChatModel model) {
		return chat.chatModel = model;
	}

 

	public static Place setPlace(MultiChat chat, Place place) {
		return chat.place = place;
	}

	public static ChatModel getChatModel(MultiChat chat) {
		return chat.chatModel;
	}

	public static ChatListener setListener(MultiChat chat,
			ChatListener listener) {
		return chat.listener = listener;
	}

	public static ChatListener getListener(
			MultiChat chat) {
		return chat.listener;
	}

}
