/*
 * XMPP session that, on construction, reads the port from improxy.port with a default of 5222 and
 * opens a message channel to the inherited host, which blocks until connected or until about 20
 * seconds pass. The rest of the session is fixed: authentication always succeeds, connect does
 * nothing, group lookups return null, nobody is blocked, and a JID is just the user id.
 */
package net.rim.ippp.proxy.components.protocols.im.jabber.session.xmppproxy;

import java.io.IOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.jabber.session.JabberSession;
import net.rim.ippp.jabber.session.MessageChannel;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.im.service.ImProcessorThread;

/**
 * XmppSession
 * 
 */
public class XmppSession extends JabberSession {
	
	public XmppSession(String userName, String password, ImProcessorThread processor) {
		super(userName, password, processor);

		port = RimPublicProperties.getInstance().getIntProperty("improxy.port", 5222);
		// A failed connection is printed inside XmppMessageChannel rather than thrown, so
		// construction still completes.
		MessageChannel channel = new XmppMessageChannel(this.host, this.port);
		if (channel == null) {
			LogUtil.logMessage(1, LogUtil.formatKey("some error"));
		}
	}

	@Override
	public String buildStatus(boolean isAvailable, int status) {
		// Depends only on status: codes 0 to 7 map to their PresenceStatus text, so 2 gives Busy,
		// and any other code, including the idle code 8, gives null.
		String statusText = null;
		switch (status) {
			case PresenceStatus.STATUS_OFFLINE: {
				statusText = PresenceStatus.STATUS_TEXT_OFFLINE;
				break;
			}
			case PresenceStatus.STATUS_ONLINE: {
				statusText = PresenceStatus.STATUS_TEXT_ONLINE;
				break;
			}
			case PresenceStatus.STATUS_BUSY: {
				statusText = PresenceStatus.STATUS_TEXT_BUSY;
				break;
			}
			case PresenceStatus.STATUS_BE_RIGHT_BACK: {
				statusText = PresenceStatus.STATUS_TEXT_BE_RIGHT_BACK;
				break;
			}
			case PresenceStatus.STATUS_AWAY: {
				statusText = PresenceStatus.STATUS_TEXT_AWAY;
				break;
			}
			case PresenceStatus.STATUS_ON_THE_PHONE: {
				statusText = PresenceStatus.STATUS_TEXT_ON_THE_PHONE;
				break;
			}
			case PresenceStatus.STATUS_OUT_TO_LUNCH: {
				statusText = PresenceStatus.STATUS_TEXT_OUT_TO_LUNCH;
				break;
			}
			case PresenceStatus.STATUS_APPEAR_OFFLINE: {
				statusText = PresenceStatus.STATUS_TEXT_APPEAR_OFFLINE;
				break;
			}
			default: {
				statusText = null;
				break;
			}
		}
		return statusText;
	}

	@Override
	public String groupNameFor(String gid) {
		return null;
	}
	
	@Override
	public boolean isBlocked(String screenName) {
		return false;
	}

	/**
	 * @see net.rim.ippp.jabber.session.JabberSession#authenticate(String userId, String password)
	 */
	@Override
	public boolean authenticate(String userId, String password) throws ServerException {
		return true;
	}

	/**
	 * @see net.rim.ippp.jabber.session.JabberSession#connect()
	 */
	@Override
	public void connect() throws IOException {
	}
	
	/**
	 * @see net.rim.ippp.jabber.session.JabberSession#createJid(String, String)
	 */
	@Override
	public String createJid(String userId, String domain) {
		// The domain is dropped, so createJid("user1", "example.com") returns user1.
		return userId;
	}
}
