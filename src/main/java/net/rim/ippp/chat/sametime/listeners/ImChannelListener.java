/*
 * Handles one Sametime IM channel with a single partner and relays what arrives on it to the
 * device side through the session's request sender. It is built either for an outgoing chat, where
 * the Im is created but opened only later by getIm, or around an incoming Im, which it opens at
 * once. Incoming text and typing notices are tied to a ContactMessenger that resolveChatId finds
 * or creates on first use and links back to this listener. When the channel closes or fails to
 * open, the Im is dropped and the messenger unlinked, so the next getIm builds a fresh one.
 */
package net.rim.ippp.chat.sametime.listeners;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;

import java.util.Vector;

import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.chat.sametime.BuddyListManager;
import net.rim.ippp.chat.sametime.ContactMessenger;
import net.rim.ippp.chat.sametime.SametimeConnection;
import net.rim.ippp.proxy.im.chat.core.session.sametime.SametimeGateway;
import net.rim.ippp.chat.sametime.UserStatusListener;
import net.rim.ippp.im.session.ContactListSource;

/**
 * One-to-one conversation handler.
 */
public class ImChannelListener implements ImListener {

	public SametimeConnection session;

	private ContactMessenger chat;

	public STUser partner;

	public Im im;

	/**
	 * Here the Im is only created, with no listener and not opened; getIm does that on first use.
	 * The chat is linked only when it is a ContactMessenger.
	 */
	public ImChannelListener (SametimeConnection session, STUser partner, ContactListSource chat) {
		this.session = session;
		this.partner = partner;
		// create a new im with the partner
		im = session.getImService().createIm(partner, EncLevel.ENC_LEVEL_RC2_128, 1);
		if (chat instanceof ContactMessenger) {
			this.chat = (ContactMessenger) chat;
			this.chat.setImSession(this);
		}
	}

	public ImChannelListener (SametimeConnection session, Im im) {
		this.session = session;
		this.im = im;
		this.partner = im.getPartner();

		// The listener is registered before open so no event of the new channel is missed.
		this.im.addImListener(this);
		this.im.open();
	}

	public void dataReceived (ImEvent e) {
		// Only data type 1 is acted on. Every data event, handled or not, is marked consumed.
		switch (e.getDataType()) {
		case 1: {
			// get the conversation by calling resolveChatId
			String chatId = resolveChatId(e);
			String loginId = e.getIm().getPartner().getId().getId();
			try {
				// sub types 0 and 1 signal typing started and stopped
				if (e.getDataSubType() == 0) {
					session.getRequestSender().sendTyping(loginId, true,
							chatId);
				}
				if (e.getDataSubType() == 1) {
					session.getRequestSender().sendTyping(loginId, false,
							chatId);
				}

			} catch (Exception ex) {
				ProxyLog.logAtLevel(4,
						ex.getMessage());
			}
			break;
		}
		}
		e.setConsumed(true);
	}

	public void textReceived (ImEvent e) {
		STUser from = e.getIm().getPartner();
		// get the conversation by calling resolveChatId
		String chatId = resolveChatId(e);
		String loginId = from.getId().getId();
		String sender = new String();
		// The display name falls back to the nickname when the user has no name.
		if (from.getName() == null) {
			sender = from.getNickName();
		} else {
			sender = from.getName();
		}
		UserStatusListener contact = null;
		// The sender's contact is looked up only when the bridge reports capability 100 for the
		// sender. In that case the bridge is cast to BuddyListManager.
		if (this.session.getBridge().getCapability(loginId) == 100) {
			contact = ((BuddyListManager) this.session.getBridge()).getContactForUser(from);
		}
		String chat = chatId;
		// The login id stands in for a missing chat id only in the log entry; sendMessage still
		// receives chatId.
		if (chat == null) {
			chat = loginId;
		}
		ProxyLog.logWithDevice(this.session.getDevice(), ProxyLog.lookupKey("ST_RECEIVE_SINGLE_CHAT"), chat + "; "
				+ sender + "  --> " + this.session.getDisplayName());
		ProxyLog.logAtLevel(100, ProxyLog.lookupKey("ST_MESSAGE") + e.getText());
		try {
			this.session.getRequestSender().sendMessage(loginId, sender, null,
					chatId, e.getText());
			if (contact != null) {
				// Forcing the refresh resends the sender's presence even if it has not changed.
				contact.refreshStatus(true);
			}
		} catch (Exception ex) {
			ProxyLog.logAtLevel(4, ex.getMessage());
		}
		e.setConsumed(true);
	}

	/**
	 * Returns the service key of this channel's ContactMessenger. With none cached, it looks up a
	 * chat between the own login and the partner. If none exists, it creates one with a new
	 * conversation id and the members own login then partner, and registers it with the chat
	 * manager. Every path links the messenger back to this listener.
	 */
	private String resolveChatId (ImEvent evt) {
		String chatId;
		if (chat == null) {
			String loginId = evt.getIm().getPartner().getId().getId();
			Vector<String> loginList = new Vector<String>();
			loginList.addElement(session.getLoginId());
			loginList.addElement(loginId);
			ContactListSource testChat = SametimeGateway.getInstance().getChatManager().findChat(session.getLoginId(),
					loginId);
			if (testChat == null) {
				// conversation id
				chatId = session.newConversationId();
				chat = new ContactMessenger(chatId, loginId, loginList);
				chat.setImSession(this);
				SametimeGateway.getInstance().getChatManager().addChat(chat);
				return chat.getServiceKey();
			} else {
				if (testChat instanceof ContactMessenger) {
					chat = (ContactMessenger) testChat;
					chat.setImSession(this);
				}
				return chat.getServiceKey();
			}
		}
		chat.setImSession(this);
		return chat.getServiceKey();
	}

	public synchronized Im getIm () {
		// Synchronized so only one caller creates or opens the Im at a time. If the Im is still
		// closed after waiting up to SametimeGateway.timeoutMillis, it is closed and dropped, so
		// null is returned and the next call starts over.
		if (im == null) {
			im = session.getImService().createIm(partner, EncLevel.ENC_LEVEL_RC2_128, 1);
		}
		if (im != null && !im.isOpen()) {
			im.addImListener(this);
			im.open();
			try {
				this.wait(SametimeGateway.timeoutMillis);
			} catch (InterruptedException e) {
			}
			if (im != null && !im.isOpen()) {
				im.removeImListener(this);
				im.close(0);
				im = null;
			}
		}
		return im;
	}

	public void imClosed (ImEvent evt) {
		// Dropping the Im lets the next getIm create a new one, and the messenger's link to this
		// listener is cleared.
		if (im != null) {
			im.removeImListener(this);
			im = null;
		}
		if (chat != null) {
			chat.setImSession(null);
		}
		evt.setConsumed(true);
	}

	public void imOpened (ImEvent evt) {
	}

	public void openImFailed (ImEvent evt) {
		if (im != null) {
			im.removeImListener(this);
			im = null;
		}
		if (chat != null) {
			chat.setImSession(null);
		}
		evt.setConsumed(true);
	}

	public void closeIm () {
		// Unlike imClosed, this closes the channel itself before dropping it.
		if (im != null) {
			im.removeImListener(this);
			im.close(0);
			im = null;
		}
		if (chat instanceof ContactMessenger) {
			chat.setImSession(null);
		}
	}
}
