/*
 * Takes part in multi-way chats: it answers invitations from other users and holds the chats the
 * user is in, keyed by chat id. When an invitation arrives, invitedToMeeting builds a chat for
 * chat meetings, caches it, adds the inviter as a non-buddy contact if needed and passes the
 * request to the server listener; invitations to other meeting types are declined. Other code
 * adds, looks up and removes chats through the same cache. After cleanup the cache reference is
 * null, so later calls on this object throw NullPointerException.
 */
package net.rim.protocol.im.service.sametime.imlisteners;

import com.lotus.sametime.chatui.MeetingInfo;
import com.lotus.sametime.chatui.invitation.Invitation;
import com.lotus.sametime.chatui.invitation.InvitationListener;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STUser;

import java.util.Hashtable;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.Chat;
import net.rim.protocol.im.service.NWayChat;
import net.rim.protocol.im.service.sametime.BuddyListImpl;
import net.rim.protocol.im.service.sametime.ContactImpl;
import net.rim.protocol.im.service.sametime.NWayChatImpl;
import net.rim.protocol.im.service.sametime.SessionLogin;

/**
 * Class Purpose: This class is responsible for managing a memory cache of
 * all chats that a particular user is engaged in. This class implements the
 * InvitationListener class which is used to handle invitations to chats that
 * other users have initiated.
 * 
 */
public class NWayChatListener implements InvitationListener {
	SessionLogin login;
	/**
	 * Set to null by cleanup; every cache operation here goes through it.
	 */
	ChatCache myCacheConferences;

	/**
	 * Class constructor
	 * 
	 * @param login
	 */
	public NWayChatListener(SessionLogin login) {
		this.login = login;
		myCacheConferences = new ChatCache();
	}

	/**
	 * Returns a NWayChat for the specified chat id
	 * 
	 * @param id
	 * @return the cached chat, or null if there is none
	 */
	public NWayChat getNWayChat(String id) {
		return myCacheConferences.getChat(id);
	}

	/**
	 * Cleans up this object.
	 */
	public void cleanup() {
		myCacheConferences.cleanup();
		myCacheConferences = null;
	}

	/**
	 * Add the specified NWayChat object to the NWayChat cache
	 * 
	 * @param chat
	 *            A NWayChat object
	 */
	public void addChat(NWayChat chat) {
		// Only NWayChatImpl instances can be stored; another NWayChat implementation fails here
		// with ClassCastException.
		myCacheConferences.addChat((NWayChatImpl)chat);
	}

	/**
	 * Remove the specified NWayChat object from the NWayChat cache.
	 * 
	 * @param chat
	 */
	public void removeChat(NWayChat chat) {
		// The chat is cleaned up before it leaves the cache, and its id is read after that cleanup
		// to find the entry.
		chat.cleanup();
		myCacheConferences.removeChat(chat.getChatId());
	}

	/**
	 * Callback called when a Sametime user sends a multi-way chat invite to the
	 * current user.
	 * 
	 * @param inv
	 *            The Sametime Invitation object
	 * @param replayed
	 *            When this flag is set to true, this invitation was "replayed"
	 *            by the Sametime community.
	 */
	public void invitedToMeeting(Invitation inv, boolean replayed) {
		// Both arrays stay empty, so the invitation request below always reports no chat members.
		String[] chatMemberNames = new String[0];
		String[] chatMemberUserIds = new String[0];
		try {
			
			MeetingInfo info = inv.getMeetingInfo();

			// Only chat meetings are handled; any other type goes to the branch that declines it.
			if (info.getType().equals(MeetingTypes.ST_CHAT_MEETING)) {

				STUser inviter = inv.getInviter();

				// Put a debug message into IMLogger
				IMLogger.log(login.getDeviceIdentificationString(), IMLogger
						.getResource("IM_INVITED_MULTI_CHAT"), IMLogger
						.getResource("IM_CREATE_MULTI_CHAT")
						+ info.getPlaceName()
						+ "; "
						+ info.getDisplayName()
						+ IMLogger.getResource("ST_BYUSER") + inviter.getName());

				// The chat is built from the meeting's place name and display name and keeps the
				// invitation.
				NWayChatImpl chat = new NWayChatImpl(this.login, info
						.getPlaceName(), info.getDisplayName(), inv);
				if (chat != null) {
					this.addChat(chat);
				}

				// When hasContact returns 0 for the inviter, a non-buddy contact is made and its
				// presence is sent out first, so the listener knows the inviter before the
				// invitation arrives.
				if (login.getBuddyList().hasContact(inviter.getId().getId()) == 0) {

					ContactImpl inviterContact = ((BuddyListImpl)login
							.getBuddyList()).createNonBuddyContact(inviter);

					// Notify the service listener of the non-buddy contact
					login.getServerListener().onUpdatePresence(
							inviterContact.getid(),
							inviterContact.getAvailable(),
							inviterContact.getMobile(),
							inviterContact.getIconStatus(),
							inviterContact.getMessage());
				}				

				// Notify the service listener that NWay chat request has
				// arrived
				try {
					// Errors from the listener are ignored so that the invitation, already cached,
					// is not dropped.
					login.getServerListener().onAcceptInvitationRequest(
							chatMemberUserIds, chatMemberNames, chat.getChatId(),
							inviter.getId().getId(), inviter.getName(),
							inv.getInviteMessage());
				} catch (Exception ex) {
					// Presumably, this is caused by the listener not implementing
					// this handler
					// Ignore it -- not really anything we can do about it
				}

			} else {
				// We receive an invitation to a meeting that is not a multi-way chat
				// This will be declined, since we only support multi-way chats
				IMLogger
						.log(login.getDeviceIdentificationString(), IMLogger
								.getResource("ST_SW_COLAB"), IMLogger
								.getResource("IM_FEATURE_NOT_SUPPORTED"));

				// Declines the invitation with reason 0.
				inv.decline(0);
			}

		} catch (Exception ex) {
		}
	}


	/**
	 * This class implements a memory cache of NWayChat objects for the User
	 */
	class ChatCache {

		/**
		 * Hashtable methods are synchronized, so single puts, gets and removes from different
		 * threads do not corrupt the map; a put with an id already present replaces the older
		 * chat.
		 */
		Hashtable<String, Chat> chats;

		ChatCache() {
			chats = new Hashtable<String, Chat>();
		}

		void addChat(NWayChatImpl chat) {
			chats.put(chat.getChatId(), chat);

			// Put a debugging message into IMLogger
			IMLogger.log(login.getDeviceIdentificationString(), IMLogger
					.getResource("ST_ADDED_CHAT"), IMLogger
					.getResource("ST_USER")
					+ login.getname()
					+ IMLogger.getResource("T_ACTIVE_CHATS") + chats.size());
		}

		NWayChatImpl getChat(String id) {
			return (NWayChatImpl)chats.get(id);
		}

		NWayChatImpl removeChat(String id) {
			// An unknown id returns null and still logs the current count.
			NWayChatImpl c = (NWayChatImpl)chats.remove(id);

			// Put a debugging message into IMLogger
			IMLogger.log(login.getDeviceIdentificationString(), IMLogger
					.getResource("ST_REMOVE_CHAT"), IMLogger
					.getResource("ST_USER")
					+ login.getname()
					+ IMLogger.getResource("T_ACTIVE_CHATS") + chats.size());

			return c;
		}

		void cleanup() {
			// Put a debugging message into IMLogger
			IMLogger.log(login.getDeviceIdentificationString(), IMLogger
					.getResource("ST_CLEANUP_CHAT"), IMLogger
					.getResource("ST_USER")
					+ login.getname());

			chats.clear();
			// After this the cache cannot be used again; the outer cleanup drops its reference as
			// well.
			chats = null;
		}
	}

}
