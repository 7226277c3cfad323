package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.awareness.StatusListener;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.rim.device.im.packet.ValueIndex;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.protocol.im.service.PresenceInfo;
import net.rim.shared.service.log.LogService;

/**
 * This class handles buddy presence operations
 */
public class BuddyPresenceTracker extends SametimeBuddyBase implements StatusListener {
	/**
	 * Reference to user object
	 */
	private STUser user;

	/** A map representing the state of the presence we currently are advertising. */
	private StateKey presence = null;

	/** We always have a session assigned to a particular BuddyPresenceTracker */
	private ImRequestSender session;

	/** Reference to AwarenessService. This is used to look up the status of the STUser */
	private AwarenessService awarenessService;

	/**
	 * True if online users are reported with the mobile presence level.
	 */
	private boolean mobile = false;

	/**
	 * Registers new buddy presence tracker. 
	 * It sends presence information of the buddy to the client when the presence changes.
	 * 
	 * It retrieves buddy presence information from the underlying AwarenessService
	 * @param awarenessService
	 * @param user
	 * @param session
	 * @param mobile
	 */
	public BuddyPresenceTracker(AwarenessService awarenessService, STUser user, ImRequestSender session, boolean mobile)
	{
		this.user = user;
		if (this.user != null)
		{
			this.userId = user.getId().getId();
		}
		this.awarenessService = awarenessService;
		this.session = session;
		this.mobile = mobile;

		// The enabled field initializer runs before this body even though it is declared further
		// down.
		this.members = Collections.synchronizedMap(new HashMap());
	}

	/** Groups that contain this buddy, by group key */
	private Map members;

	/** Count of public groups. */
	private int publicCount;

	/**
	 * A null group disables presence and forces a presence event. publicCount grows only for a
	 * public group key not yet present, so adding group G twice counts it once.
	 */
	public void addMember(SametimeBuddyGroup contact) {
		if (contact == null) {
			enabled = false;
			updatePresence(true);
		} else {
			if (contact.isPublic() && !members.containsKey(contact.getGroup())) {
				++publicCount;
			}
			members.put(contact.getGroup(), contact);
		}
	}

	/**
	 * publicCount drops only when the key was actually present; e.g. adding public G twice, then
	 * removing it, leaves 0.
	 */
	public boolean removeMember(SametimeBuddyGroup contact) {
		if (members.remove(contact.getGroup()) != null) {
			if (contact.isPublic()) {
				--publicCount;
			}
			return true;
		}
		return false;
	}

	public int getMemberCount() {
		return members.size();
	}

	public boolean hasMember(SametimeBuddyGroup contact) {
		return members.containsKey(contact.getGroup());
	}

	public boolean hasPublicMembers() {
		return publicCount > 0;
	}

	@Override
	public int getDataType() {
		return 0;
	}

	/**
	 * Queries if the contact is online
	 * @return true if user is online
	 */
	public boolean getAvailable() {
		// isEnabled runs an update, which always sets presence before doing anything else, so it
		// is non-null after this call even if sending fails. The locked flag holds "online".
		if (presence == null) {
			isEnabled();
		}
		return presence.locked;
	}

	/**
	 * Queries if the contact is hidden
	 * @return true if hidden
	 */
	public boolean isHidden2() {
		if (presence == null) {
			isEnabled();
		}
		return presence.hidden;
	}

	/**
	 * Queries the buddy's presence level
	 * @return The presence level
	 */
	public int getPresenceLevel() {
		if (presence == null) {
			isEnabled();
		}
		return presence.priority;
	}

	/**
	 * Gets the presence message of this contact
	 * @return the presence message
	 */
	public String getMessage() {
		if (presence == null) {
			isEnabled();
		}
		return presence.message;
	}

	/** Indicates if the presence is enabled for this particular contact */
	private boolean enabled = true;

	/**
	 * Update presence and return true if it changed and was sent.
	 * @return if presence updated.
	 */
	@Override
	public boolean isEnabled() {
		return updatePresence(false);
	}

	/**
	 * Builds a fresh state each time; a null status or an unmatched status type leaves the new
	 * state's defaults.
	 */
	public boolean updatePresence(boolean forceEvent) {
		if (presence == null) {
			presence = new StateKey(this);
		}

		STUserStatus status = getStatus();
		StateKey state = new StateKey(this);
		if (status != null) {
			// Read on every update with default true; only the last five cases take hidden from
			// it.
			boolean hiddenMode = SametimeService.getInstance().getBooleanProperty("improxy.mobile.status", true);
			if (status.getStatusDescription() != null) {
				state.message = status.getStatusDescription();
			}

			switch (status.getStatusType()) {
				// This case leaves hidden at the state's default, unlike the next one.
				case -32768:
					state.locked = false;
					state.priority = 0;
					break;
				case 0:
					state.locked = false;
					state.hidden = false;
					state.priority = 0;
					break;
				case 8:
					state.locked = true;
					// The mobile flag raises this level from 3 to 4.
					state.priority = mobile ? 4 : 3;
					break;
				case 32:
					state.locked = true;
					state.priority = 1;
					break;
				case 64:
					state.locked = true;
					state.priority = 2;
					break;
				case 96:
					state.locked = true;
					state.priority = 2;
					break;
				case 128:
					state.locked = true;
					state.priority = 3;
					break;
				case 520:
					state.locked = true;
					state.priority = mobile ? 4 : 3;
					state.hidden = hiddenMode ;
					break;
				case 544:
					state.locked = true;
					state.priority = 1;
					state.hidden = hiddenMode;
					break;
				case 576:
					state.locked = true;
					state.priority = 2;
					state.hidden = hiddenMode;
					break;
				case 608:
					state.locked = true;
					state.priority = 2;
					state.hidden = hiddenMode;
					break;
				case 640:
					state.locked = true;
					state.priority = 3;
					state.hidden = hiddenMode;
					break;
				default:
					break;
			}
		}
		// Sends when forced or when the new state differs from the stored one by StateKey
		// equality.
		if (forceEvent || presence == null || !presence.equals(state)) {
			boolean goingOffline = false;
			// Public-group handling runs only when the session is "Ready", supports public groups
			// and this buddy is in at least one public group.
			if (((SametimeImSession)session.getSession()).getStateName().equals("Ready")
					&& session.getSession().supportsPublicGroups()
					&& hasPublicMembers()) {
				// Priority 0 marks offline here. On coming online, tagged messages for each public
				// group are sent before the presence item; on going offline, identities are sent
				// after it.
				if (presence.priority == 0 && state.priority != 0) {
					// the user has come online: resend the public groups containing it
					try {
						Iterator entries = members.entrySet().iterator();
						while(entries.hasNext())
						{
							Map.Entry entry = (Map.Entry) entries.next();
							
							String gid = (String) entry.getKey();
							SametimeBuddyGroup contact = (SametimeBuddyGroup) members.get(gid);
							if (contact.isPublic()) {
								session.sendTaggedMessage(0, null, contact.getEtag(), user.getName(), user.getId().getId(), null, contact.getGroup(), contact.getName(), 0, null, null);
							}
						}
					} catch (Exception e) {
						// ignore
					}

				} else if (presence.priority != 0 && state.priority == 0) {
					goingOffline = true;
				}
			}

			// The state is stored before sending, so a failed send is not retried for the same
			// state unless forced.
			presence = state;
			Logger2.log(LogService.LEVEL_DEBUG, Logger2.getResource("ST_CUR_STATUS") + userId + Logger2.getResource("ST_PRESENCE_2") + presence.hidden + Logger2.getResource("ST_PRESENCE_3") + presence.priority + Logger2.getResource("ST_PRESENCE_4") + presence.message);
			try {
				// A cached PresenceInfo is reused when present and its fields overwritten.
				PresenceInfo presInfo = session.getSession().getCachedPresence(userId);
				if (presInfo == null) {
					presInfo = new PresenceInfo();
				}
				presInfo.setContactId(user.getId().getId());
				presInfo.setOnline(Boolean.valueOf(presence.locked));
				presInfo.setPriority(presence.priority);
				presInfo.setMessage(presence.message);
				presInfo.setBusy(presence.hidden); // use as the hidden value
				presInfo.setFlags(session.getSession().getClientCapabilities());

				session.sendPresenceItem(presInfo);

				if (goingOffline) {
					// send public groups at the end, so they are not overwritten
					try {
						Iterator entries = members.entrySet().iterator();
						while(entries.hasNext())
						{
							Map.Entry entry = (Map.Entry) entries.next();
							
							String gid = (String) entry.getKey();
							SametimeBuddyGroup contact = (SametimeBuddyGroup) members.get(gid);
							if (contact.isPublic()) {
								session.sendIdentity(0, null, contact.getEtag(), userId,contact.getGroup(), contact.getName());
							}
						}
					} catch (Exception e) {
						// ignore
					}
				}

				// True only when the presence item was sent with no exception; any exception gives
				// false, with the new state already stored.
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

    private STUserStatus getStatus() {
        return awarenessService.findUserStatus(user);
    }

    @Override
    public STUser getSTUser() {
        return user;
    }

	public void userStatusChanged(StatusEvent evt){
		// Runs a full update, then marks the event consumed.
		isEnabled();
		evt.setConsumed(true);
	}

	public void groupCleared(StatusEvent evt) {
		// ignored
	}

	@Override
	public ValueIndex getValueIndex() {
		// no search key support
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * Reads the flag only; isEnabled, in contrast, triggers a presence update.
	 */
	public boolean isEnabled2() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
