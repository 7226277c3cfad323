/*
 * Tracks one chat through REGISTERING, CONVERSING and TERMINATED states and decides from that
 * state what happens to outgoing requests. Requests enter through dispatch and run at once while
 * conversing and in sync. Otherwise they wait in a bounded pending list, which is flushed when
 * registration or a server sync completes and failed when the conversation closes. Server and
 * contact events are forwarded to the session's server listener, and its CwaException is mostly
 * logged rather than passed on. State, the pending list and the sync flag are guarded by a
 * per-conversation ReentrantLock, while invited contact ids use their list's own monitor.
 */
package net.rim.protocol.im.service.conversation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.Msp30Service;
import net.rim.protocol.im.service.msp30.SessionConfig;
import net.rim.protocol.im.service.sync.SyncResponse;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * A conversation with one or more contacts.
 */

public class Conversation
{
	/**
	 * Local identifier reported to the server listener; fixed for the object's life, unlike mspId.
	 */
	final String conversationId;
	final Lock lock;
	final MessagingSession owner;

	/**
	 * Server-side id, null for a registering conversation until onRegistered supplies it; the
	 * request tasks send it as the call id or conversation id.
	 */
	String mspId;
	String mainParticipantId;
	ConversationState state;
	/**
	 * When true, a contact leaving does not end the conversation; set by participant additions and
	 * joins, and recomputed from the attendee count on sync.
	 */
	private boolean conference;
	/**
	 * Set by syncWithServer and cleared by handleSyncResponse; while set, requests in a conversing
	 * conversation are queued instead of run.
	 */
	private boolean outOfSync;
	/**
	 * Contacts invited but not yet joined; guarded by synchronizing on the list itself, not by
	 * lock.
	 */
	private final List contactIds;

	// Deferred until conversation is established
	private List pendingMessages;

	/**
	 * Builds a conversation with no server id yet and starts registration at once, so requests
	 * dispatched before onRegistered are queued.
	 */
	static Conversation createRegistering(String id, String userId, MessagingSession owner)
	{
		Conversation conversation = new Conversation(id, null, userId, ConversationState.REGISTERING, owner);
		conversation.register();
		return conversation;
	}

	/**
	 * Used when the server id is already known: a fresh local id is generated and the conversation
	 * starts in CONVERSING, so requests run without registering.
	 */
	static Conversation createConversing(String mspId, String userId, MessagingSession owner)
	{
		String id = Msp30Service.generateConversationId();
		return new Conversation(id, mspId, userId, ConversationState.CONVERSING, owner);
	}

	public void sendMessage(final String message)
	{
		dispatch(new SendMessageTask(this, message));
	}

	public void dispatch(ConversationRequest request)
	{
		lock.lock();
		try
		{
			// Example: after syncWithServer, a send while CONVERSING is queued until
			// handleSyncResponse flushes it.
			if (state == ConversationState.CONVERSING)
			{
				if (outOfSync)
					addPendingMessage(request);
				else
					request.run();
			}
			else if (state == ConversationState.REGISTERING)
				addPendingMessage(request);
			else if (state == ConversationState.TERMINATED)
			{
				// Queued before register() so that flushPendingMessages replays the request once
				// onRegistered arrives.
				addPendingMessage(request);
				register();
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	public void sendContactMessage(String contactId, String message)
	{
		lock.lock();
		try
		{
			// Incoming contact messages are forwarded only while conversing; in other states they
			// are dropped with a debug log.
			if (state == ConversationState.CONVERSING)
			{
				try
				{
					owner.getOwner().getServerListener().onMessageReceived(contactId, null,
							null, conversationId, message);
				}
				catch (CwaException ce)
				{
					if(Logger2.isEnabled(LogService.LEVEL_DEBUG))
					{
						logEvent(LogService.LEVEL_DEBUG, "ContactMessage", ce);
					}
				}
			}
			else
			{
				if(Logger2.isEnabled(LogService.LEVEL_DEBUG))
				{
					String logmsg = "ContactMessage illegal state - " + state.name();
					log(LogService.LEVEL_DEBUG, logmsg);
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	public void inviteContact(String id)
	{
		// Recorded before dispatch so onContactJoined can tell an invited member from an uninvited
		// one.
		synchronized(contactIds){contactIds.add(id);}
		dispatch(new DeclineInviteTask(this, id));
	}

	public void addParticipants(String fromId, List p)
	{
		String[] ids = new String[p.size()];
		String[] nicknames = new String[p.size()];
		// Any participant addition marks a conference, so a later onContactEnded will not
		// terminate the conversation.
		conference = true;

		int idx = 0;
		Iterator it = p.iterator();
		while (it.hasNext())
		{
			Contact c = (Contact)it.next();
			// Contacts with an id get an empty nickname; otherwise the passport name stands in as
			// the id and the display name as nickname.
			if (c.getId() != null){
				ids[idx] = c.getId();
				nicknames[idx] = "";
			}else{
				ids[idx] = c.getPassportName();
				nicknames[idx] = c.getDisplayName();
			}
			++idx;
		}

		try
		{
			ImSession s = owner.getOwner();
			s.getServerListener().onParticipantsAdded(ids, nicknames, conversationId, fromId, "", "");
		}
		catch (CwaException se)
		{
			// A listener failure here ends the whole conversation instead of only being logged.
			endConversation();
		}
	}

	private void addPendingMessage(ConversationRequest message)
	{
		if (Logger2.isEnabled(LogService.LEVEL_DEBUG))
			log(LogService.LEVEL_DEBUG, "addPendingMessage");

		if (pendingMessages == null)
			pendingMessages = new ArrayList();

		SessionConfig config = owner.getOwner().getSessionConfig();
		// The queue is capped at the configured max retry count; with a limit of 3, a fourth
		// queued request gets onError at once instead of waiting.
		if (pendingMessages.size() < config.getMaxRetries()) {
			pendingMessages.add(message);
		} else {
			message.onError(new Exception("Pending message count exceeded"));
		}
	}

	/**
	 * Replays queued requests through dispatch, so each runs only if the state now allows it;
	 * callers set CONVERSING or clear outOfSync first, and dispatch's re-locking works because
	 * lock is reentrant.
	 */
	private void flushPendingMessages()
	{
		if (pendingMessages == null)
			return;

		Iterator iterator = pendingMessages.iterator();
		while (iterator.hasNext())
		{
			ConversationRequest msg = (ConversationRequest)iterator.next();
			dispatch(msg);
		}

		pendingMessages.clear();
		pendingMessages = null;
	}

	/**
	 * Called on close so queued requests receive an error instead of being left waiting.
	 */
	private void failPendingMessages(Exception ex)
	{
		if (pendingMessages == null)
			return;

		Iterator iterator = pendingMessages.iterator();
		while (iterator.hasNext())
		{
			ConversationRequest msg = (ConversationRequest)iterator.next();
			msg.onError(ex);
		}

		pendingMessages.clear();
		pendingMessages = null;
	}

	public void onContactJoined(String fromId, String memberId, String nickname)
	{
		conference = true;
		boolean isInvitedContact = false;

		synchronized(contactIds)
		{
			Iterator iterator = contactIds.iterator();
			while (iterator.hasNext())
			{
				String invitedId = (String)iterator.next();
				// Only the first matching invite is removed, so an id invited twice needs two
				// joins to clear.
				if (memberId.equals(invitedId))
				{
					isInvitedContact = true;
					iterator.remove();
					break;
				}
			}
		}

		try
		{
			ImSession s = owner.getOwner();

			// An invited contact only gets a participant-changed notice with code 0 and no
			// nickname; an uninvited one also produces a joined notice carrying its nickname.
			if (isInvitedContact)
			{
				s.getServerListener().onParticipantChanged(0, null, conversationId, memberId, null);
			}
			else
			{
				s.getServerListener().onContactJoined(conversationId, fromId, (String) null, memberId, nickname);
				s.getServerListener().onParticipantChanged(0, null, conversationId, memberId, nickname);
			}
		}
		catch (CwaException ce)
		{
			if(Logger2.isEnabled(LogService.LEVEL_DEBUG))
			{
				logEvent(LogService.LEVEL_DEBUG, "ContactJoined", ce);
			}
		}
	}

	/**
	 * Client indicates that they are terminating the conversation
	 */
	public void endConversation()
	{
		boolean doEnd = false;
		lock.lock();
		try
		{
			// Only a conversing conversation is ended here; flipping the state under lock makes a
			// second concurrent call a no-op.
			if (state == ConversationState.CONVERSING)
			{
				doEnd = true;
				state = ConversationState.TERMINATED;
			}
		}
		finally
		{
			lock.unlock();
		}
		// close and the end request run outside the lock, and the end request is sent only while
		// the session is logged in.
		if (doEnd)
		{
			close();
			if (owner.getOwner().isLoggedIn())
				new EndConversationTask(this).run();
		}
	}

	/**
	 * A contact has left the conversation.
	 **/
	public void onContactEnded(String userId)
	{
		lock.lock();
		try
		{
			if (state == ConversationState.CONVERSING)
			{
				try
				{
					ImSession s = owner.getOwner();
					s.getServerListener().onContactLeft(conversationId, userId);
				}
				catch (CwaException ce)
				{
					if(Logger2.isEnabled(LogService.LEVEL_DEBUG))
					{
						logEvent(LogService.LEVEL_DEBUG, "ContactEndedConversation", ce);
					}
				}
			}

			// A one-to-one conversation ends when its contact leaves; a conference stays open.
			if (!conference)
			{
				state = ConversationState.TERMINATED;
				owner.getOwner().getIMXferContainer().removeByDevice(mainParticipantId);
				close();
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Server indicates that a conversation has ended
	 **/
	public void onServerEnded()
	{
		lock.lock();
		try
		{
			// The listener hears of the end only if the conversation was active, but the
			// conversation is terminated and closed in every state.
			if (state == ConversationState.CONVERSING)
			{
				try
				{
					ImSession s = owner.getOwner();
					s.getServerListener().onConversationEnded(conversationId);
				}
				catch (CwaException ce)
				{
					if(Logger2.isEnabled(LogService.LEVEL_DEBUG))
					{
						logEvent(LogService.LEVEL_DEBUG, "ServerEndedConversation", ce);
					}
				}
			}
			state = ConversationState.TERMINATED;
			owner.getOwner().getIMXferContainer().removeByDevice(mainParticipantId);
			close();
		}
		finally
		{
			lock.unlock();
		}
	}

	public void abandon()
	{
		// Sends an end request whatever the state, then terminates and closes through
		// onServerEnded; the final close finds no pending requests left.
		new EndConversationTask(this).run();
		onServerEnded();
		close();
	}

	public String getConversationId()
	{
		return conversationId;
	}

	public String getMspId()
	{
		return mspId;
	}

	public String getMainParticipantId()
	{
		return mainParticipantId;
	}

	final void syncWithServer()
	{
		if (Logger2.isEnabled(LogService.LEVEL_DEBUG))
		{
			log(LogService.LEVEL_DEBUG, "SyncWithServer");
		}
		// Set before the sync task runs so requests dispatched in the meantime are queued.
		outOfSync = true;
		new ConversationSyncTask(this).run();
	}

	void handleSyncResponse(CallDetails response)
	{
		lock.lock();
		try
		{
			outOfSync = false;
			// outOfSync has already been cleared on this path and on the empty-attendee path, both
			// of which abandon the conversation.
			if (response == null)
			{
				// Server could not sync
				abandon();
				return;
			}

			List contacts = response.getAttendees();
			int count = contacts != null ? contacts.size() : 0;

			if (count > 0)
			{
				// Notify manager about the pairing of conversationId with
				// associated participants
				String participantIds[] = new String[count];
				for (int i = 0; i < participantIds.length; ++i)
				{
					Contact x = (Contact)contacts.get(i);
					// An attendee with neither id nor passport name leaves a null slot in the
					// array passed to the listener.
					if (x.getId() != null)
						participantIds[i] = x.getId();
					else if (x.getPassportName() != null)
						participantIds[i] = x.getPassportName();
					else if (Logger2.isEnabled(LogService.LEVEL_DEBUG))
					{
						log(LogService.LEVEL_DEBUG, "SyncResponse: participant missing identifier");
					}
				}

				try
				{
					ImSession s = owner.getOwner();
					s.getServerListener().onParticipantsSynced(conversationId, participantIds);
				}
				catch (CwaException ce)
				{
					if(Logger2.isEnabled(LogService.LEVEL_DEBUG))
					{
						logEvent(LogService.LEVEL_DEBUG, "SyncResponse", ce);
					}
				}

				// The first attendee becomes the main participant even when its id is null; a
				// count of 2 or more marks a conference.
				mainParticipantId = ((Contact)contacts.get(0)).getId();
				conference = count > 1;

				// outOfSync is already false, so flushed requests go straight to run().
				flushPendingMessages();
			}
			else
			{
				// close conversation. Nobody else is here
				abandon();
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Starts registering the conversation with the server.
	 */
	final void register()
	{
		// Not locked itself; dispatch calls it while holding lock, and createRegistering calls it
		// before the object is shared.
		state = ConversationState.REGISTERING;
		new ConversationRegistration(this).run();
	}

	final void onRegistered(String mspId)
	{
		lock.lock();
		try
		{
			// A duplicate or late registration reply is only logged, and the first mspId stays.
			if (state == ConversationState.REGISTERING)
			{
				state = ConversationState.CONVERSING;
				this.mspId = mspId;
				flushPendingMessages();
			}
			else
			{
				log(LogService.LEVEL_WARN, "Recieved register message for already registered conversation");
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Reports a failed message to the server listener; a "UserOffline" detail gets its own reason code.
	 * @param response SyncResponse object including details as to why message sending failed.
	 */
	public void onStatusMessage(SyncResponse response)
	{
		// Example: details "UserOffline" yield reason 356; any other value, including null, yields
		// 100.
		int statusCode = "UserOffline".equals(response.getDetails()) ? 356 : 100;

		notifyFailure(statusCode);
	}

	public void notifyFailure(int reasonCode)
	{
		ImSession s = owner.getOwner();
		try
		{
			// The participant argument is null here, unlike the failure report in SendMessageTask.
			s.getServerListener().onMessageFailed(reasonCode, conversationId, null);
		}
		catch (CwaException ce)
		{
			if(Logger2.isEnabled(LogService.LEVEL_DEBUG))
			{
				logEvent(LogService.LEVEL_DEBUG, "MessageFailedResponse", ce);
			}
		}
	}

	final void close()
	{
		lock.lock();
		try
		{
			// Pending requests are failed before the state is set to TERMINATED.
			failPendingMessages(new Exception("Conversation was closed"));
			state = ConversationState.TERMINATED;
		}
		finally
		{
			lock.unlock();
		}
		// Runs after the lock is released; the registry skips the list removal if the calling
		// thread holds the registry lock.
		owner.getConversations().remove(this);
	}

	private Conversation(String id, String mspId, String mainParticipantId, ConversationState state, MessagingSession owner)
	{
		this.conversationId = id;
		this.mspId = mspId;
		this.mainParticipantId = mainParticipantId;
		this.owner = owner;
		this.state = state;

		lock = new ReentrantLock();
		contactIds = new LinkedList();
	}

	private void log(int level, String message)
	{
		logEvent(level, message, null);
	}

	void logEvent(int level, String message, Throwable error)
	{
		PaneLogAttribute attrib = new PaneLogAttribute();
		// DeviceID, ConversationID and EVENT are logged in every case; state details are added at
		// debug and the remaining fields only at the ALL level.
		attrib.appendPair("DeviceID", owner.getOwner().getDeviceIdentificationString());
		attrib.appendPair("ConversationID", conversationId);
		attrib.appendPair("EVENT", message);

		if (error != null)
		{
			// Falls back to toString when the exception has no message.
			String temp = (error.getMessage() != null ? error.getMessage() : error.toString());
			attrib.appendPair("Error", temp);
		}

		if (Logger2.isEnabled(LogService.LEVEL_DEBUG))
		{
			attrib.appendPair("State", state.name());
			attrib.appendBoolean("OutOfSync", outOfSync);
		}
		if (Logger2.isEnabled(LogService.LEVEL_ALL))
		{
			attrib.appendPair("MSP_ID", mspId);
			attrib.appendPair("MainParticipantId", mainParticipantId);
			attrib.appendBoolean("IsConference", conference);
			attrib.appendInt("PendingMsgCnt", pendingMessages == null ? 0 : pendingMessages.size());
		}
		Logger2.log(level, attrib);

		if (error != null)
		{
			// The throwable itself is logged separately, only at the ALL level.
			Logger2.logIfEnabled(LogService.LEVEL_ALL, error);
		}
	}
}
