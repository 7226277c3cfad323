/*
 * Bridges a ChatModel for one multi-user conversation to the server listener of a ChatUiSession.
 * Each constructor either wraps an existing model or builds one from a conference invitation, then
 * registers this object for chat, conference and IM model events; cleanup removes those
 * registrations. Incoming callbacks turn messages, typing state, joins, leaves and declines into
 * server listener calls, keyed by the conversation id resolved from the MultiChatSession's user
 * id. setTyping and respondToInvitation drive the model in the other direction.
 */
package net.rim.protocol.im.service.sametime.listeners;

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

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.ChatUiSession;
import net.rim.protocol.im.service.sametime.MultiChatMode;
import net.rim.protocol.im.service.sametime.MultiChatSession;

/**
 * This class listens to the multi chat events.
 */
public class MultiChatListener implements ChatModelListener, ConfModelListener, ImModelListener {

	/**
	 * Creates a new <code>MultiChatListener</code>
	 *
	 */
	public MultiChatListener(MultiChatSession chatInfo, ChatUiSession imSession, ChatModel existingModel) {
		this.chatInfo = chatInfo;
		this.imSession = imSession;
		this.chatModel = existingModel;
		// The fields are assigned before registering because every callback reads them.
		chatModel.addImModelListener(this);
		chatModel.addConfModelListener(this);
		chatModel.addChatModelListener(this);
	}

	/**
	 * Creates a new <code>MultiChatListener</code>
	 *
	 */
	public MultiChatListener(MultiChatSession chatInfo, ChatUiSession imSession, Invitation confInvitation) {
		this.chatInfo = chatInfo;
		// Unlike the other constructor, this one records the invitation's meeting info on the
		// session and owns a model it creates itself.
		this.chatInfo.setMeetingInfo(confInvitation.getMeetingInfo());
		this.imSession = imSession;
		chatModel = new ChatModel(this.imSession.getSession(), confInvitation);
		chatModel.addImModelListener(this);
		chatModel.addConfModelListener(this);
		chatModel.addChatModelListener(this);
	}

	/**
	 * Required method for ChatModelListener
	 * 
	 * @param enable  true to enable, false to disable
	 */
	public void enableSendMessage(boolean enable) {
		// do nothing
	}

	/**
	 * Required method for ChatModelListener
	 * 
	 * @param isEnabled  true to enable, false to disable
	 */
	public void encryptionModeChanged(boolean isEnabled) {
		// do nothing
	}

	/**
	 * Required method for ChatModelListener. Classifies the event type and gives out the corresponding
	 * notification to the subscribers.
	 * 
	 * @param msg  the message to classifiy
	 */
	public void messageReceived(ChatMessage msg) {
		STUser fromUser = msg.getUser();

		// Events without a user or without a session are ignored. The model also reports this
		// login's own messages as MyselfInPlace, and those are not sent back to the server.
		if (fromUser == null || imSession == null) {
			return;
		}

		//this is our own reflection
		if ((Object) fromUser instanceof MyselfInPlace) {
			return;
		}

		// Text goes through the session's smiley formatting in the from-server direction, and send
		// errors are swallowed so a failed delivery does not propagate out of the callback.
		String text = imSession.formatSmileyText(msg.getText(), MultiChatMode.MULTI_CHAT_FROM_SERVER);

		String addressee = fromUser.getId().getId();
		String conversationId = imSession.resolveConvId(chatInfo.getUserId());

		Logger2.logDevice(imSession.getDeviceIdentificationString(), Logger2.getResource("ST_RECEIVE_MULTI_CHAT"),
				Logger2.getResource("IM_CHAT_ID") + chatInfo.getUserId() + Logger2.getResource("ST_USER")
						+ addressee);

		try {
			this.imSession.getServerListener().sendMultiMessage(addressee, fromUser.getName(), (String[]) null,
					conversationId, text);
		} catch (Exception e) {
			//these errors can be ignored
		}
	}

	/**
	 * Required method for ChatModelListener. Classifies the response cleared event type and gives out
	 * the corresponding notification to the subscribers.
	 * 
	 * @param user  a user that has cleared the response
	 */
	public void responseCleared(STUser user) {
		if (imSession == null) {
			return;
		}

		String myId = imSession.getLoginId();

		// Typing changes by this login are filtered out by comparing ids with the login id; anyone
		// else's are forwarded as onTyping with false.
		if (myId.equals(user.getId().getId())) {
			return;
		}

		String conversationId = imSession.resolveConvId(chatInfo.getUserId());

		Logger2.logDevice(imSession.getDeviceIdentificationString(), Logger2.getResource("ST_RESPONSE_CLEARED"),
				Logger2.getResource("IM_CHAT_ID") + chatInfo.getUserId() + Logger2.getResource("ST_USER")
						+ user.getName());
		
		try {
			this.imSession.getServerListener().onTyping(user.getId().getId(), false, conversationId);
		} catch (Exception e) {
			//these errors can be ignored
		}
	}

	/**
	 * Required method for ChatModelListener. Classifies the response start event type and gives out the
	 * corresponding notification to the subscribers.
	 * 
	 * @param user  a user that has started the response
	 */
	public void responseStarted(STUser user) {
		if (imSession == null) {
			return;
		}

		String myId = imSession.getLoginId();

		// Same self-filter as responseCleared; forwarded as onTyping with true.
		if (myId.equals(user.getId().getId())) {
			return;
		}

		String conversationId = imSession.resolveConvId(chatInfo.getUserId());

		Logger2.logDevice(imSession.getDeviceIdentificationString(), Logger2.getResource("ST_RESPONSE_STARTED"),
				Logger2.getResource("IM_CHAT_ID") + chatInfo.getUserId() + Logger2.getResource("ST_USER")
						+ user.getName());

		try {
			this.imSession.getServerListener().onTyping(user.getId().getId(), true, conversationId);
		} catch (Exception e) {
			//these errors can be ignored
		}
	}

	/**
	 * Required method for ChatModelListener
	 * 
	 * @param errCode  the error code
	 */
	public void sendFailed(int errCode) {
		//do nothing
	}

	/**
	 * Required method for ChatModelListener
	 * 
	 * @param setVis  true to set visible, false to hide
	 */
	public void setVisible(boolean setVis) {
		//do nothing
	}

	/**
	 * Required method for ChatModelListener
	 * 
	 */
	public void toFront() {
		//do nothing
	}

	/**
	 * Required method for ConfModelListener. Only logs that switching to a meeting is not supported.
	 * 
	 * @param meetInfo  the meeting information
	 */
	public void switchToMeeting(MeetingInfo meetInfo) {
		if (imSession == null) {
			return;
		}

		Logger2.logDevice(imSession.getDeviceIdentificationString(), Logger2.getResource("ST_SW_MEETING"),
				Logger2.getResource("IM_FEATURE_NOT_SUPPORTED"));
	}

	/**
	 * Required method for ConfModelListener. Classifies the user declined event type and gives out the
	 * corresponding notification to the subscribers.
	 */
	public void invitationDeclined(STUser user, int reason) {
		// if the user is me, then we should not let the server know about this event
		if ((Object) user instanceof MyselfInPlace) {
			return;
		}

		if (imSession == null) {
			return;
		}

		String convId = imSession.resolveConvId(chatInfo.getUserId());

		Logger2.logDevice(imSession.getDeviceIdentificationString(), Logger2.getResource("ST_DECLINE_MULTICHAT"),
				Logger2.getResource("IM_CHAT_ID") + chatInfo.getUserId() + Logger2.getResource("ST_USER")
						+ user.getName());
		
		try {
			// Reported through sendRecord with code 0, the same call userEntered uses for a join,
			// using the nickname when present and otherwise the name.
			this.imSession.getServerListener().sendRecord(0, null, convId,
					user.getId().getId(), user.getNickName() == null ? user.getName() : user.getNickName());
		} catch (Exception e) {
			//these errors can be ignored
		}
	}

	/**
	 * Required method for ConfModelListener
	 * 
	 * @param attr  attributes of the server
	 */
	public void toolsEnabled(ServerAttributes attr) {
		//do nothing
	}

	/**
	 * Required method for ConfModelListener. Classifies the user entered event type and gives out the
	 * corresponding notification to the subscribers.
	 * 
	 * @param user  a user that has just entered
	 */
	public void userEntered(STUser user) {
		if (imSession == null) {
			return;
		}
		// Every entering user, this login included, updates the session's place when the user
		// object carries one, so the place is known once this login itself joins.
		if (user instanceof UserInPlace) {
			chatInfo.setPlace(((UserInPlace) user).getPlace());
		}

		String convId = imSession.resolveConvId(chatInfo.getUserId());

		Logger2.logDevice(imSession.getDeviceIdentificationString(), Logger2.getResource("ST_JOIN_MULTICHAT"),
				Logger2.getResource("IM_CHAT_ID") + chatInfo.getUserId() + Logger2.getResource("ST_USER")
						+ user.getName());

		// if this is my screen name
		String myId = imSession.getLoginId();

		// An entry by this login stops here, after the place and log updates but before any waiter
		// on the invite lock is woken.
		if (myId.equals(user.getId().getId())) {
			return;
		}

		// Wakes any thread waiting on the session's invite lock, since another participant has now
		// entered.
		synchronized (chatInfo.getInviteLock()) {
			chatInfo.getInviteLock().notifyAll();
		}

		String addressee = user.getId().getId();
		try {
			// Unlike invitationDeclined, an empty nickname also falls back to the user's name. A
			// participant not yet in the contact manager is then watched.
			this.imSession.getServerListener().sendRecord(0, null, convId, user.getId().getId(),
					(user.getNickName() == null || user.getNickName().equals("")) ? user.getName() : user.getNickName());

			if (this.imSession.getContactManager().findContact(addressee) == null) {
				this.imSession.getContactManager().watchContact(user, null);
			}
		} catch (Exception e) {
			//these errors can be ignored
		}
	}

	/**
	 * Required method for ConfModelListener. Classifies the user left event type and gives out the
	 * corresponding notification to the subscribers.
	 * 
	 * @param user  a user that has left the chat session
	 */
	public void userLeft(STUser user) {
		if (imSession == null) {
			return;
		}

		String myId = imSession.getLoginId();
		if (myId.equals(user.getId().getId())) {
			return;
		}
		try {
			// The leaving participant is removed from the contact manager before the server is
			// told through sendPair; a failure at any step silently skips the remaining steps.
			this.imSession.getContactManager().removeContact(user.getId().getId());

			String convId = imSession.resolveConvId(chatInfo.getUserId());

			Logger2.logDevice(imSession.getDeviceIdentificationString(), Logger2.getResource("ST_LEFT_MULTICHAT"),
					Logger2.getResource("IM_CHAT_ID") + chatInfo.getUserId() + Logger2.getResource("ST_USER")
							+ user.getName());
			this.imSession.getServerListener().sendPair(convId, user.getId().getId());
		} catch (Exception e) {
			//these errors can be ignored
		}
	}

	/**
	 * Required method for ConfModelListener. Only logs that switching to a conference is not supported.
	 */
	public void switchToConference() {
		if (imSession == null) {
			return;
		}

		Logger2.logDevice(imSession.getDeviceIdentificationString(), Logger2.getResource("ST_SW_CONF"),
				Logger2.getResource("IM_FEATURE_NOT_SUPPORTED"));
	}

	public ChatModel getChatModel() {
		return chatModel;
	}

	/**
	 * Sends the start or end of a response event
	 */
	public void setTyping(boolean isStarted) {
		// Outbound counterpart of responseStarted and responseCleared; without a model it does
		// nothing.
		if (chatModel != null) {
			if (chatModel != null && isStarted == true) {
				chatModel.sendResponseStarted();
			} else if (chatModel != null && isStarted == false) {
				chatModel.sendResponseCleared();
			}
		}
	}

	/**
	 * Accepts or declines the invitation
	 */
	public void respondToInvitation(boolean isAccept) {
		if (chatModel != null) {
			if (isAccept) {
				chatModel.acceptInvitation();
			} else {
				chatModel.declineInvitation();
			}
		}
	}

	/**
	 * Clean up the listeners before this object gets destroyed.
	 */
	public void cleanup() {
		// Stops the model from calling into this object; the model itself is not closed here.
		if (chatModel != null) {
			chatModel.removeChatModelListener(this);
			chatModel.removeConfModelListener(this);
			chatModel.removeImModelListener(this);
		}
	}

	/**
	 * Every event handler checks this for null and ignores the event when no session is set.
	 */
	private ChatUiSession imSession;
	/**
	 * Conversation state shared with the rest of the service: its user id yields the conversation
	 * id, and it holds the place, meeting info and invite lock.
	 */
	private final MultiChatSession chatInfo;
	private ChatModel chatModel;
}
