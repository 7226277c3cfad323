/*
 * Holds one contact's address, display name, presence, subscription and assorted flags, with a
 * modified flag that the setters for online, priority, status text, hidden and subscription raise
 * only when the value actually changes; isActive reports that flag and clearModified lowers it.
 * Both constructors end by calling resetState, which subclasses override, so those overrides run
 * before the subclass's own field initializers. Nickname, flags, blocked, photo hash and similar
 * fields change without touching the modified flag.
 */
package net.rim.ippp.session.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.rim.protocol.im.service.xmpp.jabber.JabberContact;
import net.rim.ippp.proxy.components.protocols.im.jabber.session.xmppproxy.PresenceStatus;

/**
 * Representation of JID - represents user (whether active or not) in contact list
 */
public class RosterItem extends JabberContact
{
	public enum Subscription
    {
		UNSUBSCRIBED, SUBSCRIBED, PENDING;

		/**
		 * Needs the exact constant name, such as "PENDING"; "pending" throws
		 * IllegalArgumentException and null throws NullPointerException.
		 */
		public static Subscription fromString(String value)
		{
			return Enum.valueOf(Subscription.class, value);
		}
	}
	
	private String nickname = null;
	private String displayName;
	private String photoHash = null;
	/**
	 * Fixed at construction; ContactGroup uses it, lower-cased, as the lookup key.
	 */
	private String address;

	private String statusText;                   // Current status message
	private boolean online;
	private boolean modified;                    // True if this contact's state has been changed since the last update, otherwise false
	private int sequence;
	private boolean flagged = false;
	private int flags;
	private boolean hidden;
	private Subscription subscription = null;    // subscribed, unsubscribed, etc.
	private boolean subscribeRequested = false;
	private boolean unsubscribeRequested = false;
	private boolean temporary = false;
	private boolean blocked = false;
	private boolean authorized;

	/**
	 * Presence per show value in insertion order; null until the first putStatus.
	 */
	private Map<String, PresenceStatus> statuses;
	
	private Object tag = null;

	public RosterItem(String address) 
	{
		super(address, null);
		this.address = address;
		this.displayName = address;
		resetState();
	}

	/**
	 * A null displayName falls back to the address.
	 */
	public RosterItem(String address, String displayName)
	{
		super(address, displayName);
		this.address = address;
		this.displayName = displayName != null ? displayName : address;
		resetState();
	}

	public synchronized boolean isActive() {
		// This roster item is active only if it has been modified since the last update
		return modified;
	}
	
	/**
	 * Marks the item modified and clears status text, hidden and flags; online, priority,
	 * subscription and statuses are kept.
	 */
	public void resetState() {
		modified = true;
		statusText = "";
		hidden = false;
		flags = 0;
	}

	/**
	 * Clears the modified flag
	 */
	synchronized public void clearModified() {
		modified = false;
	}
	
	/**
	 * Marks this roster item as modified
	 */
	synchronized public void markModified() {
		modified = true;
	}

	public String getName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		if (name != null) {
			displayName = name;
		}
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Reports the hidden field, the same value isHidden returns and applyPrivacy sets.
	 */
	public boolean isFavorite() {
		return hidden;
	}

	/**
	 * Always false; the blocked field is read through isBlocked2.
	 */
	public boolean isBlocked() {
		return false;
	}

	public int getId2() {
		return flags;
	}

	public void setFlags(int value) {
		flags = value;
	}

	public boolean isOnline() {
		return online;
	}
	
	public void setOnline(boolean b) {
		if (online != b) {
			modified = true;
			online = b;
		}
	}

	private int priority;

	public int getPriority() {
		return priority;
	}

	public void setPriority(int i) {
		if (priority != i) {
			modified = true;
			priority = i;
		}
	}

	public String getStatusText() {
		return statusText;
	}

	/**
	 * Set current status message
	 */
	public void setStatusText(String s) {
		// Null is stored as empty text, which keeps statusText non-null for the equals call below;
		// an unchanged text leaves modified alone.
		String text = s;
		if (text == null) {
			text = "";
		}
		if (!statusText.equals(text)) {
			modified = true;
			statusText = text;
		}
	}

	public void putStatus(String show, PresenceStatus newStatus) {
		if (statuses == null) {
			statuses = Collections.synchronizedMap(new LinkedHashMap<String, PresenceStatus>(2));
		}
		// Removing first moves a re-put show value to the end of the LinkedHashMap order, which
		// put alone would not do. Example: with keys a then b, putStatus for a gives the order b,
		// a.
		statuses.remove(show);
		((Map) statuses).put(show, newStatus);
	}

	public void removeStatus(String show) {
		if (statuses != null) {
			// A null show clears every status.
			if (show != null) {
				statuses.remove(show);
			} else {
				statuses.clear();
			}
		}
	}

	public Map<String, PresenceStatus> getStatuses() {
		return statuses;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean newFavorite) {
		if (hidden != newFavorite) {
			modified = true;
			hidden = newFavorite;
		}
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean newFlagged) {
		flagged = newFlagged;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * ContactGroup indexes the nickname when the item is added, so a later change here does not
	 * update that index.
	 */
	public void setNickname(String newNick) {
		nickname = newNick;
	}

	public boolean isSubscribeRequested() {
		return subscribeRequested;
	}

	/**
	 * The two request flags are kept exclusive: setting one clears the other.
	 */
	public void markSubscribeRequested() {
		subscribeRequested = true;
		unsubscribeRequested = false;
	}

	public boolean isUnsubscribeRequested() {
		return unsubscribeRequested;
	}

	public void markUnsubscribeRequested() {
		unsubscribeRequested = true;
		subscribeRequested = false;
	}

	public boolean isBlocked2() {
		return blocked;
	}

	public void setBlocked(boolean b) {
		blocked = b;
	}

	public Subscription getSubscription() {
		return subscription;
	}

	public void setSubscription(Subscription newSubscription) {
		// Compared by identity, which is exact for enum constants; null is allowed.
		if (newSubscription != subscription) {
			modified = true;
			subscription = newSubscription;
		}
	}

	public boolean isTemporary() {
		return temporary;
	}

	public void setTemporary(boolean newTemporary) {
		temporary = newTemporary;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int seq) {
		sequence = seq;
	}

	public String getPhotoHash() {
		return photoHash;
	}

	public void setPhotoHash(String hash) {
		photoHash = hash;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean b) {
		authorized = b;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object o) {
		tag = o;
	}
}
