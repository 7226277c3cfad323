/*
 * Handles incoming invitation posts for multi-user chats. posted identifies the sender and decodes
 * the encryption level, place name and chat id from the post details, then uses findChat to match
 * the invitation to a cached chat. Depending on the match it creates a new cached NWayChat,
 * replaces one whose status is 1, or reuses one that is waiting on an invite. In each case it
 * builds the place from the post and reports to the SessionLoginPlace's server listener, sharing
 * state only through the SametimeService chat cache.
 */
package net.rim.protocol.im.service.sametime.listeners;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.post.Post;
import com.lotus.sametime.post.PostEvent;
import com.lotus.sametime.post.PostServiceListener;

import java.util.Vector;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.BuddyListAccess;
import net.rim.protocol.im.service.sametime.BuddyListController;
import net.rim.protocol.im.service.sametime.NWayChat;
import net.rim.protocol.im.service.sametime.SessionLoginPlace;
import net.rim.protocol.im.service.sametime.SametimeService;
import net.rim.shared.service.log.LogService;

/**
 * This class implements the <code>PostServiceListener</code> interface.
 */
public class InvitationPostListener implements PostServiceListener {

	/**
	 * Creates a new <code>InvitationPostListener</code> object.
	 * 
	 * @param sessionLoginPlace  the current session place
	 */
	public InvitationPostListener(SessionLoginPlace sessionLoginPlace) {
		this.chatHandler = sessionLoginPlace;
	}

	/**
	 * Receives a post
	 * 
	 * @param event  the posted event
	 */
	public void posted(PostEvent event) {
		Post newPost = event.getPost();

		short encLevel = SametimeService.multiChatEncryptionLevel;

		// If we can't obtain the invitation post, there is 
		// nothing we can do
		if (newPost == null) {
			return;
		}

		try {
			STUser fromUser = event.getPostedUser();

			String contactId = null;
			STUserInstance inst = null;

			// try to retrieve the user from cache
			if (fromUser == null) {
				// The sender is taken from the post's sender details and must already be known to
				// the contact manager; an unknown sender ends handling without consuming the
				// event.
				inst = newPost.getSenderDetails();

				BuddyListController model = chatHandler.getContactManager();

				contactId = inst.getId().getId();

				fromUser = (STUser) model.lookupUser(contactId);

				if (fromUser == null)
				{
					return;
				}
			} else {
				contactId = fromUser.getId().getId();
			}

			// ignore invitations that this user sent to himself
			String thisContactId = chatHandler.getLoginId();

			if (contactId.equals(thisContactId)) {
				return;
			}

			String place = null;
			String chatId = null;
			NdrInputStream ndr;

			// Fields are read strictly in their stream order, and values not needed here are still
			// read to advance the stream, so adding or dropping a read shifts every later field.
			// Any decoding error returns without consuming the event.
			try {
				ndr = new NdrInputStream(event.getPost().getDetails());
				ndr.readLong();
				ndr.readBoolean();
				encLevel = ndr.readShort();
				place = ndr.readUTF();
				ndr.readUTF();
				ndr.readUTF();
				ndr.readBoolean();
				ndr.readBoolean();
				ndr.readUTF();
				ndr.readUTF();

				// obtain chatId
				chatId = ndr.readUTF();

				ndr.readLong();
				//don't forget to release
				ndr.close();
			} catch (Exception e) {
				if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
					Logger2.log(LogService.LEVEL_ALL, "Problems in reading an invitation");
					Logger2.dumpThreads();
				}
				return;
			}

			if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
				Logger2.log(LogService.LEVEL_ALL, "Invitation sent from  " + contactId + " to " + thisContactId);
			}

			//Try to find a chat that is pending a response
			BuddyListAccess BuddyListAccess = findChat(place, chatId, contactId);

			NWayChat newChat = null;

			// No match: a new chat uses a freshly created conversation id for both constructor
			// arguments, and the place name and encryption level are applied only when the place
			// name is non-empty.
			if (BuddyListAccess == null) // there is no such place
			{
				String chatIdCreate = chatHandler.createConversationId();
				newChat = new NWayChat(chatIdCreate, chatIdCreate);
				if (place != null && place.length() != 0) {
					newChat.setPlaceName(place);
					newChat.setEncLevel(encLevel);
				}

				// add this chat to a local data bank
				SametimeService.getInstance().getChatCache().addChat(newChat);
			} else // such a place exists 
			{
				// Status 1: the cached entry is dropped and replaced by a new NWayChat with the
				// same id. The server notification is then submitted to the place services thread
				// pool rather than run on this thread.
				if (BuddyListAccess.getStatus() == 1)
				{
					SametimeService.getInstance().getChatCache().removeChat(BuddyListAccess.getUserId());
					newChat = new NWayChat(BuddyListAccess.getUserId(), BuddyListAccess.getUserId());
					if (place != null && place.length() != 0)
						newChat.setPlaceName(place);

					// add this chat to a local data bank
					SametimeService.getInstance().getChatCache().addChat(newChat);

					String conversationId = chatHandler.resolveConvId(newChat.getUserId());
					newChat.createPlaceFromPost(chatHandler, event);
					if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
						Logger2.log(LogService.LEVEL_ALL, "Invitation sent from _D_ contactId " + contactId + " to "
								+ thisContactId + " with the code = 1000");
					}
					chatHandler.getServerListener().sendProperty(conversationId, contactId,
							fromUser.getName(), null, null);
					// notify the server on the place services thread pool
					ServerNotifyTask runner = new ServerNotifyTask(this, event, chatHandler, newChat, contactId);

					SametimeService.getInstance().getPlaceServicesThreadPool().submit(runner);
					event.setConsumed(true);
					return;
				} else // the old chat waiting some invitations
				{
					// Otherwise the cached chat is reused. When it holds a pending invite for this
					// login, the post is answered with NWayChat.joinReason and handling ends; if
					// not, control falls through to the direct-invitation path below.
					newChat = (NWayChat) BuddyListAccess;

					String conversationId = newChat.getUserId();
					if (newChat.hasPendingInvite(chatHandler.getLoginId())) {
						if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
							Logger2.log(LogService.LEVEL_ALL, "Invitation sent from contactId " + contactId + " to "
									+ thisContactId + " with the code = 1000");
						}
						newChat.createPlaceFromPost(chatHandler, event);
						chatHandler.getServerListener().sendProperty(conversationId, contactId, fromUser.getName(),
								null, null);
						event.getPost().respond(NWayChat.joinReason, contactId);

						event.setConsumed(true);
						return;
					}
				}

			}

			// Reached for a newly created chat and for a cached chat without a pending invite for
			// this login; the post's message text is forwarded together with the sender's id and
			// name.
			newChat.createPlaceFromPost(chatHandler, event);

			if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
				Logger2.log(LogService.LEVEL_ALL, "Invitation sent from contactId " + contactId + " directly to "
						+ thisContactId);
			}

			chatHandler.getServerListener().sendArrayPairs(null, null, newChat.getUserId(),
					contactId, fromUser.getName(), newPost.getMessage());
		} catch (Exception e) {
			// An exception anywhere in the handling only produces a thread dump at full logging,
			// and the event is still marked consumed below.
			if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
				Logger2.dumpThreads();
			}
		}
		event.setConsumed(true);
	}

	//////////////////////////////////////////////////////////////
	// INTERNAL HELPER METHODS
	/**
	 * Finds a chat entry 
	 * 
	 * @param placeName  the place name
	 * @param chatId  the chat id read from the invitation
	 * @param fromUser  the id of the sender
	 * @return  the matching chat, or null
	 */
	private BuddyListAccess findChat(String placeName, String chatId, String fromUser) {
		// Matching order: the first cached multi chat in vector order whose place name equals the
		// invitation's (a null place name never matches), then the cache entry for a non-empty
		// chatId, otherwise the chat between the sender and this login.
		Vector availChats = SametimeService.getInstance().getChatCache().getMultiChats();

		if (availChats != null) {
			for (int i = 0; i < availChats.size(); ++i) {
				NWayChat availConf = (NWayChat) availChats.get(i);
				if (availConf.getPlaceName() != null) {
					if (availConf.getPlaceName().equals(placeName)) {
						return availConf;
					}
				}
			}
		}

		if (chatId != null && chatId.length() > 0) {
			return SametimeService.getInstance().getChatCache().getChat(chatId);
		} else {
			// look up the chat between the sender and this user
			return SametimeService.getInstance().getChatCache().findChatByParticipants(fromUser, chatHandler.getLoginId());
		}

	}

	/**
	 * Supplies the login id, contact manager, new conversation ids and server listener used while
	 * handling a post.
	 */
	SessionLoginPlace chatHandler;
}
