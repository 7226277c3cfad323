/*
 * Binds a meeting's Sametime chat model to the ChatRoom this factory was built for. The room then
 * learns its place and conversation name and gets a MultiChatListener for this session's login.
 * The library calls createView when a chat view is needed; only the first non-null model is kept,
 * and later calls change nothing. Threads waiting on the room's inviteLock are woken once the
 * model is attached. Every dialog, window and listener hook does nothing, returning null or 0
 * where a value is required, so no UI is ever shown.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.chatui.AddToListListener;
import com.lotus.sametime.chatui.ChatModel;
import com.lotus.sametime.chatui.DefaultChatFactory;
import com.lotus.sametime.chatui.DialogListener;
import com.lotus.sametime.chatui.JoinMeetingListener;
import com.lotus.sametime.chatui.MeetingInfo;
import com.lotus.sametime.chatui.UrlClickListener;
import com.lotus.sametime.chatui.invitation.InviteDialogListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STUser;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Hashtable;
import java.util.TooManyListenersException;

import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.chat.sametime.listeners.MultiChatListener;

/**
 * Chat factory that attaches the chat model of a meeting to its {@link ChatRoom}. All UI operations are no-ops.
 */
public class SametimeChatFactory extends DefaultChatFactory {

	/**
	 * Chat room to which this factory is attached.
	 */
	private final ChatRoom chat;

	/**
	 * Session.
	 */
	public SametimeConnection session;

	/**
	 * Chat model.
	 */
	public ChatModel model;

	/**
	 * Constructor.
	 * 
	 * @param chat
	 * @param session
	 */
	public SametimeChatFactory (ChatRoom chat, SametimeConnection session) {
		// The library factory is built on the underlying STSession, not on the SametimeConnection
		// wrapper.
		super(session.getSession());
		this.chat = chat;
		this.session = session;
	}

	public void displayErrorMessage (STSession session, int errorId, boolean geti18n) {
		// unimplemented
	}

	public void addAddToListListener (AddToListListener listener) throws TooManyListenersException {
		// unimplemented
	}

	public void removeAddToListListener (AddToListListener listener) {
		// unimplemented
	}

	public AddToListListener getAddToListListener () {
		return null;
	}

	public void addUrlClickListener (UrlClickListener listener) {
		// unimplemented
	}

	public void removeUrlClickListener (UrlClickListener listener) {
		// unimplemented
	}

	public void closeAllWindows () {
		// unimplemented
	}

	public void position (Window window) {
		// unimplemented
	}

	public int getCascadingDirection () {
		return 0;
	}

	public void setCascadingDirection (int direction) {
		// unimplemented
	}

	public void showJoinDialog (STSession session, MeetingInfo model, STUser inviter, String inviterMessage,
			JoinMeetingListener listener) {
		// unimplemented
	}

	/**
	 * Attaches the first chat model to the chat room, registers a listener for the login and wakes threads waiting
	 * on the room's invite lock.
	 */
	public void createView (final ChatModel model, String partner, boolean groupOpen) {

		if ((model != null) && (this.model == null)) {
			this.model = model;
			chat.place = this.model.getPlace();
			// The place can be null; then the conversation name keeps its old value and the chat
			// manager is not asked to update the chat.
			if (chat.place != null) {
				chat.conversationName = chat.place.getName();
				SametimeGateway.getInstance().getChatManager().updateChat(chat);
			}

			ProxyLog.logWithDevice(this.session.getDevice(), "CreatedSTMeeting", this.session.getLoginId() + "; ConversationId: "
					+ chat.getServiceKey() + "; PlaceName:" + chat.getDisplayName());
			
			// One listener per login: putting it under session.getLoginId() replaces any listener
			// stored earlier for the same login in chatListeners, which this code treats as a
			// Hashtable.
			MultiChatListener objChatListener = new MultiChatListener(chat, session, this.model);
			((Hashtable) chat.chatListeners).put(session.getLoginId(), objChatListener);
			
			// notifyAll needs the inviteLock monitor. It releases every thread blocked on that
			// lock, and those threads can then use the model and place that were just set.
			synchronized (chat.inviteLock) {
				chat.inviteLock.notifyAll();
			}
		}
	}

	public Dialog doInviteDialog (STSession session, MeetingTypes types, String defaultSubjectLine, String defaultMessage,
			STUser[] selected, boolean usersCanRemove, InviteDialogListener dialogListener) {
		// unimplemented
		return null;
	}

	public void showMeetingInfoDialog (boolean isHost) {
		// unimplemented
	}

	public void showMeetingInfoDialog (boolean isHost, DialogListener listener) {
		// unimplemented
	}
}
