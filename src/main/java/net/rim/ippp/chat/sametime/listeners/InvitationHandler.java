/*
 * Decides what to do with each invitation the local user gets to a Sametime meeting. Invitations
 * without an inviter or sent by the own login are ignored, and meetings other than chat meetings
 * are declined. For a chat meeting it looks up the single chat with the inviter and the ChatRoom
 * for the meeting's place. It then either joins the room and reports sendJoined, or stores the
 * invitation in the room and reports sendInvitation. The choice depends on which of the two exist
 * and on whether the invitation is accepted automatically or the own login is already pending in
 * the room. Any exception is logged and not rethrown.
 */
package net.rim.ippp.chat.sametime.listeners;

import com.lotus.sametime.chatui.MeetingInfo;
import com.lotus.sametime.chatui.invitation.Invitation;
import com.lotus.sametime.chatui.invitation.InvitationListener;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STUser;

import java.util.Vector;

import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.chat.sametime.BuddyListManager;
import net.rim.ippp.chat.sametime.ChatRoom;
import net.rim.ippp.chat.sametime.ContactMessenger;
import net.rim.ippp.chat.sametime.SametimeConnection;
import net.rim.ippp.proxy.im.chat.core.session.sametime.SametimeGateway;
import net.rim.ippp.chat.sametime.UserStatusListener;
import net.rim.ippp.im.session.ContactListSource;

/**
 * Receives invitations of the local {@link STUser} to a chat place and either joins the place or passes the
 * invitation on.
 */
public class InvitationHandler implements InvitationListener {

	public SametimeConnection session;

	public InvitationHandler (SametimeConnection session) {
		this.session = session;
	}

	/**
	 * serviceProviderWillAccept, or a pending entry for the own login in an existing room, decides
	 * between joining the room and only passing the invitation on.
	 */
	public void invitedToMeeting (Invitation invitation, boolean serviceProviderWillAccept) {
		try {
			MeetingInfo mInfo = invitation.getMeetingInfo();

			STUser inviter = invitation.getInviter();

			// Without an inviter there is no id to compare or report, so the invitation is dropped
			// without a log entry.
			if (inviter == null) {
				return;
			}

			String inviterId = inviter.getId().getId();
			
			// check if the inviter is self
			if (inviterId.equals(this.session.getLoginId())) {
				// Invitations sent by the own login are dropped without a log entry.
				return;
			}

			ProxyLog.logWithDevice(this.session.getDevice(), "ReceivedInvitation", "LoginId: " + this.session.getLoginId()
					+ "; from UserId: " + inviterId + "; PlaceName: " + mInfo.getPlaceName());

			if (mInfo.getType().equals(MeetingTypes.ST_CHAT_MEETING)) {

				/**
				 * Look up the existing single chat with the inviter and the chat room of the place; one or both
				 * may have to be created.
				 */
				UserStatusListener c = null;

				// The inviter's contact is fetched only when the bridge reports capability 100; it
				// is refreshed after the invitation is handled.
				if (this.session.getBridge().getCapability(inviterId) == 100) {
					c = ((BuddyListManager) this.session.getBridge()).getContactForUser(inviter);
				}
				ContactListSource existingChat = SametimeGateway.getInstance().getChatManager().findChat(inviterId,
						this.session.getLoginId());
				ContactListSource placeChat = SametimeGateway.getInstance().getChatManager().findChatByPlace(
						mInfo.getPlaceName());

				// The two flags select one of four paths. For example, an existing single chat
				// with no room and no auto-accept gives hasChat true and hasContact false, so it
				// falls through to the last branch and gets a brand new room.
				boolean hasChat = existingChat instanceof ContactMessenger;
				boolean hasContact = placeChat instanceof ChatRoom;

				if (hasChat && hasContact) {
					// special case:
					// - we have an existing single-conversation
					// - we are invited to a multi-conversation
					boolean isPending = ((ChatRoom) placeChat).isPending(this.session.getLoginId());

					if ((serviceProviderWillAccept) || isPending) {
						
						// The single chat is removed from the chat manager, and its service key is
						// mapped onto the room's key just below.
						SametimeGateway.getInstance().getChatManager().removeChat(existingChat.getServiceKey());

						ChatRoom chat = (ChatRoom) placeChat;

						// map the existing single chat onto the multi chat
						this.session.addMapping(existingChat.getServiceKey(), chat.getServiceKey());
						
						Vector vchtMembers = existingChat.getMemberList();

						// Members of the single chat become pending members of the room; a null
						// member list adds none.
						for (int i = 0; (vchtMembers != null) && i < vchtMembers.size(); i++) {
							chat.addPending((String) vchtMembers.elementAt(i));
						}

						// addMapping runs before this lookup, so the pair just added is in place
						// when the room's key is resolved. The result is the id the joined event
						// is sent under.
						String chatID = session.resolveMapping(chat.getServiceKey());

						ProxyLog.logWithDevice(this.session.getDevice(), "SingleChatAutoJoinsExistingMultiChat", "ChatId: "
								+ chat.getServiceKey() + "; LoginId: " + this.session.getLoginId()
								+ "; from UserId: " + inviterId + "; PlaceName: " + mInfo.getPlaceName());

						// join the invited chat
						chat.join(this.session, invitation);

						// send the joining event for the existing chat
						this.session.getRequestSender().sendJoined(chatID, inviterId, inviter.getName(), null,
								null);
					} else {
						// autoaccept is off
						// add the invite to the chat room and pass it on
						ChatRoom chat = (ChatRoom) placeChat;
						String chatID = session.resolveMapping(chat.getServiceKey());
						ProxyLog.logWithDevice(this.session.getDevice(), "SingleChatExistingAndInvitedToMultiChat", "ChatId: "
								+ chat.getServiceKey() + "; LoginId: " + this.session.getLoginId()
								+ "; from UserId: " + inviterId + "; PlaceName: " + mInfo.getPlaceName());
						// The invitation is stored in the room, and the single chat stays
						// registered as it is.
						chat.addInvitation(this.session, invitation);
						// send invitation
						this.session.getRequestSender().sendInvitation(null, null, chatID, inviterId,
								inviter.getName(), invitation.getInviteMessage());
					}
				} else if (hasChat && !hasContact && serviceProviderWillAccept) {
					// - we are invited to a multi-conversation
					// - we have an existing single-conversation but no chat room for the place
					// - the invitation is auto-accepted
					// convert the single conversation into a new chat room
					SametimeGateway.getInstance().getChatManager().removeChat(existingChat.getServiceKey());
					// The new room reuses the single chat's service key, which is why the single
					// chat is removed from the manager before the room is added.
					ChatRoom chat = new ChatRoom(existingChat.getServiceKey(), mInfo.getPlaceName());
					// add the new conversation to the global list of
					// conversations
					SametimeGateway.getInstance().getChatManager().addChat(chat);

					// add the current participants
					Vector vchtMembers = existingChat.getMemberList();
					for (int i = 0; (vchtMembers != null) && i < vchtMembers.size(); i++) {
						chat.addPending((String) vchtMembers.elementAt(i));
					}

					String chatID = session.resolveMapping(chat.getServiceKey());
					ProxyLog.logWithDevice(this.session.getDevice(), "SingleChatAutoConvertsToMultiChat", "ChatId: "
							+ chat.getServiceKey() + "; LoginId: " + this.session.getLoginId()
							+ "; from UserId: " + inviterId + "; PlaceName: " + mInfo.getPlaceName());

					chat.join(this.session, invitation);

					// send back the joining event
					this.session.getRequestSender().sendJoined(chatID, inviterId, inviter.getName(),
							null, null);
				} else if ((!hasChat) && (hasContact)) {
					// - we are invited to a multi-conversation
					// - there is a chat room for the place, but no single conversation
					boolean isPending = ((ChatRoom) placeChat).isPending(this.session.getLoginId());

					if ((serviceProviderWillAccept) || isPending) {
						ChatRoom chat = (ChatRoom) placeChat;
						String chatID = session.resolveMapping(chat.getServiceKey());
						ProxyLog.logWithDevice(this.session.getDevice(), "AutoAcceptMultiChat", "ChatId: "
								+ chat.getServiceKey() + "; LoginId: " + this.session.getLoginId()
								+ "; from UserId: " + inviterId + "; PlaceName: " + mInfo.getPlaceName());
						chat.join(this.session, invitation);
						this.session.getRequestSender().sendJoined(chatID, inviterId, inviter.getName(), null,
								null);
					} else {
						// autoaccept is off
						ChatRoom chat = (ChatRoom) placeChat;
						String chatID = session.resolveMapping(chat.getServiceKey());
						ProxyLog.logWithDevice(this.session.getDevice(), "AddInvitationForExistingMultiChat", "ChatId: "
								+ chat.getServiceKey() + "; LoginId: " + this.session.getLoginId()
								+ "; from UserId: " + inviterId + "; PlaceName: " + mInfo.getPlaceName());
						chat.addInvitation(this.session, invitation);
						this.session.getRequestSender().sendInvitation(null, null, chatID, inviterId,
								inviter.getName(), invitation.getInviteMessage());
					}
				} else {
					// in this case, the invitation is to a new multiconversation
					// and no such multiconversation currently exists:
					// add the invitation to a new chat room
					String chatID = session.newConversationId();
					// A new conversation id is used here even when a single chat with the inviter
					// exists but the invitation is not accepted automatically; that single chat
					// stays as it is.
					ChatRoom chat = new ChatRoom(chatID, mInfo.getPlaceName());
					ProxyLog.logWithDevice(this.session.getDevice(), "AddInvitationForNewMultiChat", "ChatId: "
							+ chat.getServiceKey() + "; LoginId: " + this.session.getLoginId()
							+ "; from UserId: " + inviterId + "; PlaceName: " + mInfo.getPlaceName());
					// The invitation is stored before the room is registered. The device is told
					// under the room's own key, with no mapping lookup.
					chat.addInvitation(this.session, invitation);
					// register the ChatRoom object
					SametimeGateway.getInstance().getChatManager().addChat(chat);
					this.session.getRequestSender().sendInvitation(null, null, chat.getServiceKey(),
							inviterId, inviter.getName(), invitation.getInviteMessage());
				}

				// forward the inviter's status
				if (c != null) {
					// Forced, so the inviter's presence is sent even if it has not changed.
					c.refreshStatus(true);
				}

			} else {
				// cannot handle anything other than chat rooms
				ProxyLog.logWithDevice(this.session.getDevice(), ProxyLog.lookupKey("ST_SW_COLAB"), ProxyLog.lookupKey("IM_FEATURE_NOT_SUPPORTED"));
				invitation.decline(0);
			}
		} catch (Exception e) {
			// Failures, such as a null meeting info or an error from the request sender, are only
			// logged with the login id.
			ProxyLog.logWithDevice(this.session.getDevice(), "InvitationHandlingFailed", "LoginId: "
					+ this.session.getLoginId() + "; Exception: " + e);
		}

	}
}
