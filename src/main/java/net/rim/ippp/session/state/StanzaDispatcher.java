/*
 * Parses one received buffer on whatever thread runs it and passes the result to handlers that
 * subclasses supply. Input not starting with '<' is first offered to handleText as UTF-8 text;
 * otherwise, or if that declines, it is unmarshalled with JAXB without validation and offered to
 * the message, bind, presence, iq, stream-error, features and other handlers in that order until
 * one returns true. Stream errors are handled here by reporting a code to the matching session and
 * removing it, and helpers apply roster groups and privacy lists to a ContactSession.
 */
package net.rim.ippp.session.state;

import net.rim.protocol.im.service.xmpp.jabber.JabberService;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import net.rim.ippp.proxy.errors.ServerException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.device.im.packet.BaseItem;
import net.rim.protocol.jabber.Privacyitem;
import net.rim.protocol.jabber.Privacylist;
import net.rim.protocol.jabber.Privacyquery;
import net.rim.protocol.jabber.Rosterquery;
import net.rim.protocol.jabber.Streamserror;
import net.rim.protocol.jabber.StreamstextType;
import net.rim.shared.service.log.LogService;

public abstract class StanzaDispatcher implements Runnable {
	private byte[] data;

	public StanzaDispatcher(byte[] data) {
		this.data = data;
	}

	/**
	 * Never throws: a parse failure is logged as a warning and any other Throwable as an error,
	 * and a stanza that no handler accepts is dropped. An empty buffer skips the text step and
	 * goes straight to parsing.
	 */
	public void run() {
		try {
			// data that does not start with '<' is offered to the text handler first
			if (data.length > 0 && data[0] != '<') {
				try {
					if (handleText(new String(data, "UTF-8")))
						return;
				} catch(UnsupportedEncodingException e) {
					Logger2.log(LogService.LEVEL_WARN, e);
				}
			}
			
			Unmarshaller unmarshaller = JabberService.createUnmarshaller();
			unmarshaller.setValidating(false);
			Object stanza = unmarshaller.unmarshal(new ByteArrayInputStream(data));

			if (handleMessage(stanza))
				return;
			if (handleBind(stanza))
				return;
			if (handlePresence(stanza))
				return;
			if (handleIq(stanza))
				return;
			if (handleStreamError(stanza))
				return;
			if (handleFeatures(stanza))
				return;
			if (handleOther(stanza))
				return;
		} catch(JAXBException e) {
			Logger2.log(LogService.LEVEL_WARN, e);
		} catch(Throwable t) {
			Logger2.log(LogService.LEVEL_ERROR, t);
		}
	}

	public abstract String normalizeText(String text);

	public boolean handleText(Object stanza) {
		return false;
	}

	public abstract boolean handleMessage(Object stanza);
	public abstract boolean handleBind(Object stanza);
	public abstract boolean handlePresence(Object stanza);
	public abstract boolean handleIq(Object stanza);

	public boolean handleFeatures(Object stanza) {
		return false;
	}

	public boolean handleOther(Object stanza) {
		return false;
	}

	/**
	 * Maps a stream error to an account-entry code, reports it to the matching session's listener
	 * and removes that session from its factory. Returns true for every Streamserror, even if no
	 * session matches, and false when reporting fails.
	 */
	public boolean handleStreamError(Object stanza) {
		try {
			if (stanza instanceof Streamserror) {
				Streamserror err = (Streamserror)stanza;

				// Default code 300; with no text element the address stays null, so nothing is
				// reported but the error still counts as handled.
				int type = 300;
				String address = null;

				StreamstextType text = err.getText();
				if (text != null) {
					String msg = text.getValue();
					// System shutdown takes the text as the address, sends status 303 to that
					// session's listener and returns without removing the session.
					if (err.getSystemShutdown() != null) {
						type = 312;
						address = msg;
						if (address != null) {
							ContactSession session = findSession(address);
							if (session != null) {
								ImRequestSender listener = session.getListener();
								if (listener != null) {
									listener.sendStatus(303, null);
								}
							}
						}
						return true;
					} else {
						if (err.getConnectionTimeout() != null) {
							address = msg;
							type = 313;
						} else if (err.getNotAuthorized() != null) {
							address = msg;
							type = 102;
						} else if (err.getRemoteConnectionFailed() != null) {
							address = msg;
							type = 103;
						} else if (err.getConflict() != null) {
							address = msg;
							type = 304;
						} else {
							// A resource-constraint error is only logged.
							if (err.getResourceConstraint() != null) {
								Logger2.log(LogService.LEVEL_WARN, Logger2.getResource("LCS_FAILED_REQUEST_MESSAGE_LIMIT") + " " + msg);
								return true;
							}

							// the text has the form address:reason
							int pos = msg.indexOf((int)':');
							// Example: "a@b:tcp fail" gives address "a@b" and code 315; an unknown
							// reason after the colon keeps 300, and text with no colon leaves the
							// address null so nothing is sent. A null text value reaching this
							// branch throws, and the method returns false.
							if (pos != -1) {
								address = msg.substring(0,pos);
								msg = msg.substring(pos+1);
								if ("invalid certificate".equals(msg)) {
									type = 314;
								} else if ("dns fail".equals(msg)) {
									type = 302;
								} else if ("tcp fail".equals(msg)) {
									type = 315;
								} else if ("tls fail".equals(msg)) {
									type = 316;
								} else if ("time skew".equals(msg)) {
									type = 317;
								} else if ("service unavailable".equals(msg)) {
									type = 103;
								} else if ("connection to server fail".equals(msg)) {
									type = 302;
								} else if ("server internal error".equals(msg)) {
									type = 300;
								}
							}
						}
					}
				}
				// The listener hears the code before the session is removed from its factory, both
				// as a contact and by session id.
				if (address != null) {
					ContactSession session = findSession(address);
					if (session != null) {
						ImRequestSender listener = session.getListener();
						if (listener != null) {
							listener.sendToUser(type, null, null, null);
						}
						
						JabberService factory = session.getSession().getFactory();
						factory.removeContact(session);
						factory.removeSession(session.getSessionId());
					}
				}
				return true;
			}
			return false;
		} catch(RuntimeException e) {
			Logger2.log(LogService.LEVEL_WARN, e);
			return false;
		}
	}

	public abstract ContactSession findSession(String sessionId);

	public abstract String toBareJid(String address);

	public abstract String resolveAddress(String name, String domain);

	public abstract String extractResource(String address);

	public abstract String getServerName();

	public abstract void applyRoster(ImRequestSender sender, ContactSession session, Rosterquery rosterquery) throws ServerException;

	/**
	 * Same get-or-create as ContactSession.addContactToGroup, but on a map the caller supplies;
	 * the group is added even for a null contact.
	 */
	public void putContact(Map groups, RosterItem contact, String groupName) {
		ContactGroup group = null;
		if (groups.containsKey(groupName)) {
			group = (ContactGroup) groups.get(groupName);
		} else {
			group = new ContactGroup(groupName);
			groups.put(groupName, group);
		}

		if (contact != null) {
			group.addContact(contact);
		}
	}

	/**
	 * For each item of each list, looks up the bare address among the session's contacts or builds
	 * a RosterItem that is not added to the session, marks it hidden exactly when the action is
	 * "deny", and sends that flag for the address. Example: "deny" sends true, "allow" sends
	 * false. Items whose bare address is empty are skipped.
	 */
	public void applyPrivacy(ImRequestSender sender, ContactSession session, Privacyquery privacyquery) throws ServerException {
		ListIterator it = privacyquery.getList().listIterator();
		while (it.hasNext()) {
			Privacylist list = (Privacylist)it.next();
			ListIterator lit = list.getItem().listIterator();
			while (lit.hasNext()) {
				Privacyitem pitem = (Privacyitem)lit.next();
				RosterItem item = null;
				String address = toBareJid(pitem.getValue());
				// The resource part becomes the display name, overwriting an existing contact's
				// name unless it is null.
				String displayName = extractResource(pitem.getValue());
				if (address.length() > 0) {
					item = session.findContact(address);
					if (item == null) {
						item = new RosterItem(address, displayName);
					} else {
						item.setDisplayName(displayName);
					}
					item.setHidden("deny".equals(pitem.getAction()));
					sender.sendFlaggedRequest(0, null, null, address, item.isFavorite());
				}
			}
		}
	}
}
