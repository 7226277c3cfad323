/*
 * Relays a one-to-one IM conversation to the session's server listener. An instance either creates
 * an Im to a partner, which getIm opens later on demand, or wraps an incoming Im and opens it at
 * once. The Im callbacks forward text and typing notifications, while imOpened, imClosed and
 * openImFailed wake a getIm call blocked on this object's monitor. getChatId binds the listener
 * lazily to a cached SingleChat, and cleanup, imClosed and openImFailed detach it again.
 */
package net.rim.protocol.im.service.sametime.listeners;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.BuddyListAccess;
import net.rim.protocol.im.service.sametime.SametimeImSession;
import net.rim.protocol.im.service.sametime.SametimeService;
import net.rim.protocol.im.service.sametime.SingleChat;
import net.rim.shared.service.log.LogService;

/**
 * This class implements the <code>ImListener</code> interface.
 */
public class SingleChatListener implements ImListener {

	/**
	 * Creates a new <code>SingleChatListener</code> object.
	 *
	 * @param session  an IM session
	 * @param partner  STUser object that has the information of this user
	 */
	public SingleChatListener(SametimeImSession session, STUser partner, BuddyListAccess chatInfo) {
		this.connection = session;
		this.partner = partner;
		// The Im is created here but neither listened to nor opened; getIm does both when it finds
		// the Im not open.
		this.im = this.connection.getImService().createIm(partner, EncLevel.ENC_LEVEL_RC2_128, 1);
		if (chatInfo instanceof SingleChat) {
			this.chatEntry = (SingleChat) chatInfo;
			// Registers this listener with the chat entry under the login id; the close, failure
			// and cleanup paths remove it under the same id.
			this.chatEntry.addContact(this.connection.getLoginId(), this);
		}

	}

	/**
	 * Creates a new <code>SingleChatListener</code> object.
	 *
	 * @param session  an IM session
	 * @param im  an Im object
	 */
	public SingleChatListener(SametimeImSession session, Im im) {
		this.connection = session;
		this.im = im;
		this.partner = this.im.getPartner();

		// add Listener and Open the IM conversation
		this.im.addImListener(this);
		// The listener is added before opening so the outcome reaches imOpened or openImFailed.
		this.im.open();
	}

	public void dataReceived(ImEvent event) {
		String addressee;

		switch (event.getDataType()) {
			case 1:
				// typing notification: sub type 0 starts, 1 cancels
				String convId = getChatId(event);
				addressee = event.getIm().getPartner().getId().getId();

				try {
					if (event.getDataSubType() == 0) {
						this.connection.getServerListener().onTyping(addressee, true, convId);
					}

					if (event.getDataSubType() == 1) {
						this.connection.getServerListener().onTyping(addressee, false, convId);
					}
				} catch (Exception e) {
					Logger2.log(LogService.LEVEL_DEBUG, e.getMessage());
				}

				break;

			default:
				// do nothing
		}

		// Every data event is marked consumed, including types that are ignored.
		event.setConsumed(true);
	}

	public void textReceived(ImEvent event) {
		// An event without text is left unconsumed.
		if (event.getText() == null) {
			return;
		}
		
		STUser sender = event.getIm().getPartner();
		
		String chatId = getChatId(event);
		String contactId = sender.getId().getId();
		String contactName = sender.getName() == null ? sender.getNickName() : sender.getName();

		Logger2.logDevice(connection.getDeviceIdentificationString(),
				Logger2.getResource("ST_RECEIVE_SINGLE_CHAT"), chatId + "; " + contactName + "-to->"
						+ connection.getDisplayName());

		if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
			Logger2.log(LogService.LEVEL_ALL, Logger2.getResource("ST_MESSAGE") + event.getText());
		}

		try {
			// CRLF line endings are normalised to LF before forwarding, and a sender not yet known
			// to the contact manager is then watched.
			this.connection.getServerListener().sendMessage(contactId, contactName, null,
					chatId, event.getText().replaceAll("\r\n", "\n"));
			
			if (connection.getContactManager().findContact(contactId) == null) {
				connection.getContactManager().watchContact(sender, null);
			}
			
		} catch (Exception e) {
			Logger2.log(LogService.LEVEL_DEBUG, e.getMessage());
		}
		
		event.setConsumed(true);
	}

	private String getChatId(ImEvent event) {
		// Binds chatEntry on first use. A cached chat between the login and the partner is reused
		// when it is a SingleChat; otherwise a new SingleChat with a fresh conversation id is
		// created and cached. A cached chat of another type leaves chatEntry null and returns
		// null, so the next call repeats the lookup.
		if (this.chatEntry == null) {
			String contactId = event.getIm().getPartner().getId().getId();
			
			// look in the cache
			BuddyListAccess chat = SametimeService.getInstance().getChatCache().findChatByParticipants(connection.getLoginId(),
					contactId);
			if (chat == null) {
				String chatId = this.connection.createConversationId();
				this.chatEntry = new SingleChat(chatId, contactId, this.connection.getLoginId());
				this.chatEntry.addContact(this.connection.getLoginId(), this);
				SametimeService.getInstance().getChatCache().addChat(this.chatEntry);
				return this.chatEntry.getUserId();
			} else if (chat instanceof SingleChat) {
				this.chatEntry = (SingleChat) chat;
				this.chatEntry.addContact(this.connection.getLoginId(), this);
			}

			if (this.chatEntry != null) {
				return this.chatEntry.getUserId();
			}
			return null;
		}

		return this.chatEntry.getUserId();
	}

	/**
	 * Gets the <code>Im</code> object.
	 *
	 * @return the <code>Im</code> object
	 */
	public synchronized Im getIm() {
		// This method holds the monitor throughout, and imOpened, imClosed and openImFailed
		// synchronize only around notifyAll, so they can signal only once a wait here releases the
		// lock. Each wait ends on notify or after SametimeService.waitTimeout, and interrupts are
		// ignored.
		if (this.im == null) {
			this.im = this.connection.getImService().createIm(
					this.partner,
					EncLevel.ENC_LEVEL_RC2_128,
					1);
			// block until notified or timed out
			if (this.im == null) {
				try {
					wait(SametimeService.waitTimeout);
				} catch (InterruptedException e) {
				}
			}
		}
		if (this.im != null && !this.im.isOpen()) {
			this.im.addImListener(this);
			this.im.open();
			// block until opened, closed or timed out
			try {
				wait(SametimeService.waitTimeout);
			} catch (InterruptedException e) {
			}
		}
		// For example, if opening takes longer than the timeout, the Im is closed and dropped and
		// null is returned; the next call creates a fresh Im.
		if (this.im != null && !this.im.isOpen()) {
			// opening the conversation took too long: don't use it
			this.im.removeImListener(this);
			this.im.close(0);
			this.im = null;
		}
		return this.im;
	}

	public void imClosed(ImEvent event) {
		// Clearing im makes a later getIm build a new conversation instead of reusing the closed
		// one.
		if (this.im != null) {
			this.im.removeImListener(this);
			this.im = null;
		}

		if (this.chatEntry != null) {
			this.chatEntry.removeContact(this.connection.getLoginId());
		}

		event.setConsumed(true);
		synchronized (this) {
			notifyAll();
		}
	}

	public void imOpened(ImEvent event) {
		synchronized (this) {
			notifyAll();
		}
	}

	public void openImFailed(ImEvent event) {
		if (this.im != null) {
			this.im.removeImListener(this);
			this.im = null;
		}

		if (this.chatEntry != null) {
			this.chatEntry.removeContact(this.connection.getLoginId());
		}

		event.setConsumed(true);
		synchronized (this) {
			notifyAll();
		}
	}

	public void cleanup() {
		// close the IM conversation
		if (this.im != null) {
			this.im.removeImListener(this);
			this.im.close(0);
			this.im = null;
		}

		if (this.chatEntry != null) {
			this.chatEntry.removeContact(this.connection.getLoginId());
		}
	}

	protected SametimeImSession connection;
	protected STUser partner;
	protected Im im;
	private SingleChat chatEntry;
}
