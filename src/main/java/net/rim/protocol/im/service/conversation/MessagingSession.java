/*
 * Runs the messaging service for one IM session. It turns server notices into conversation and
 * file-transfer actions, and routes responses either to dispatchEvent or to the parent's timed
 * handling. It also keeps an idle timer: when the server ping interval is positive, a delayed task
 * runs syncContacts. Every notice, event and send through the overrides below calls reschedule on
 * that timer, and close cancels it. Conversations live in a registry owned by the session and are
 * found or created by call id and sender.
 */
package net.rim.protocol.im.service.conversation;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.msp30.ImSession;
import net.rim.protocol.im.service.msp30.Msp30Service;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.ResponseCallback;
import net.rim.protocol.im.service.session.ServiceSession;
import net.rim.protocol.im.service.sync.SyncController;
import net.rim.protocol.im.service.sync.SyncCursor;
import net.rim.protocol.im.service.sync.SyncInfo;
import net.rim.protocol.im.service.sync.SyncChange;
import net.rim.protocol.im.service.contacts2.ContactsSyncTask;
import net.rim.protocol.im.service.contacts2.TaskCallback;
import net.rim.protocol.im.transfer.Connection2;
import net.rim.protocol.im.transfer.Endpoint;
import net.rim.protocol.im.transfer.FileTransferItem;
import net.rim.protocol.im.transfer.OutboundTransfer;
import net.rim.protocol.im.transfer.ServerReceiver;
import net.rim.protocol.im.transfer.TransferRegistry;
import net.rim.utility.executor.ChainableFuture;
import net.rim.utility.executor.ManagedExecutor;
import net.rim.utility.executor.TimeSpan;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class MessagingSession extends ServiceSession implements MessagingHandler {
	private static final String INVALID_OBJECT_ID = "Invaild ObjectId sent";
	/**
	 * Registry created with this session as owner; it is closed last in close.
	 */
	private final ConversationRegistry conversations = new ConversationRegistry(this);
	/**
	 * Counter starting at 1; AtomicInteger keeps concurrent increments distinct.
	 */
	final AtomicInteger sequence = new AtomicInteger(1);

	private String notificationUrl;
	/**
	 * Never null after construction: it holds either a real delayed task or
	 * ManagedExecutor.NOOP_HANDLE, so the reschedule and cancel calls need no check.
	 */
	final ChainableFuture delayFuture;

	public MessagingSession(ImSession owner) {
		super(MessagingDescriptor.getInstance(), owner);
		TimeSpan delay = owner.getSessionConfig().getServerPingInterval();
		// A zero or negative interval turns the timer off; for example, 0 takes the NOOP branch.
		if (delay.getValue() > 0) {
			DelayedSyncTask task = new DelayedSyncTask(this);
			delayFuture = Msp30Service.getInstance().getExecutor().newTask(task);
			delayFuture.setDelay(delay);
		} else {
			delayFuture = ManagedExecutor.NOOP_HANDLE;
		}
	}

	/**
	 * Starts a contacts sync; its callback reschedules the timer when the prerequisite result
	 * arrives, whether it succeeded or not.
	 */
	final void syncContacts() {
		TaskCallback callback = new ContactsSyncCallback(this);
		new ContactsSyncTask(getOwner(), true, callback).run();
	}

	public void setNotificationUrl(String notificationUrl) {
		this.notificationUrl = notificationUrl;
	}

	//MessagingHandler
	@Override public void onSubscriptionSource(SubscriptionSource request) {
		// Runs first, so the timer is rescheduled and the parent sees the notice before any
		// conversation work.
		handleNotice(request);
		CallDetails contactSyncResult = request.getSyncResult();
		if (contactSyncResult != null) {
			Conversation transport = this.conversations.findByMspId(contactSyncResult.getId());
			List contacts = contactSyncResult.getAttendees();
			// Attendees are dropped when the call is not in the registry or the result carries no
			// attendee list.
			if ((transport != null) && (contacts != null)) {
				for (Iterator I = contacts.iterator(); I.hasNext();) {
					Contact contact = (Contact) I.next();
					String id;
					String displayName = null;
					// The attendee id wins; a passport name is used only when the id is missing,
					// and then it brings the display name along. Attendees with neither are logged
					// and skipped.
					if (contact.getId() != null) {
						id = contact.getId();
					} else if (contact.getPassportName() != null) {
						id = contact.getPassportName();
						displayName = contact.getDisplayName();
					} else {
						Logger2.log(LogService.LEVEL_WARN, "Received a call notification without attendee id or passport name");
						continue;
					}
					transport.onContactJoined(contactSyncResult.getFrom(), id, displayName);
				}
			}
		}
		for (Iterator iter = request.getSubscriptions().iterator(); iter.hasNext();) {
			SubscriptionInfo rec = (SubscriptionInfo)iter.next();
			// Each subscription is added by passport name alone; a CwaException is logged at debug
			// and the loop moves on to the next one.
			try{
				getOwner().getServerListener().addSubscription(rec.getPassportName(), null, null, 0);
			} catch (CwaException e) {
				MspLogger.logIfEnabled(LogService.LEVEL_DEBUG, e);
			}
		}
		// A register status, when present, is reported to the IM session as an error code and
		// description.
		if (request.getRegisterStatus() != null) {
			getOwner().reportError(request.getRegisterStatus().getCode(), request.getRegisterStatus()
			        .getDescription());
		}
	}

	@Override public void onConferenceInvite(ConferenceInvite request) {
		handleNotice(request);
		// Called with true, unlike onConversationEnd, which passes false and must handle a null
		// result.
		this.conversations.findOrCreate(request.getId(), request.getFrom(), true);
	}

	@Override public void onIncomingMessage(IncomingMessage request) {
		handleNotice(request);
		// Branches are checked in order, so a message that is both encrypted and system goes to
		// handleIncomingMessage; other types are only logged at debug.
		if (request.isEncrypted()) {
			handleIncomingMessage(request.getId(), request.getFrom(), request.getMessageBody());
		} else if (request.isSystem()) {
			startVoiceClip(request.getId(), request.getFrom(), request.getAttachment());
		} else if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
			MspLogger.logConcatenated(LogService.LEVEL_DEBUG, "MessageNotification",
			        "Ignored unsupported message type ", request.getContentType());
		}
	}

	@Override public void onParticipantsAdded(ParticipantsAdded request) {
		handleNotice(request);
		// The conversation is found or created before participants are added, so a first notice
		// about a call can start it.
		this.conversations.findOrCreate(request.getReferenceId(), request.getFrom(), true)
		        .addParticipants(request.getFrom(), request.getAttendees());
	}

	@Override public void onConversationEnd(ConversationEnd request) {
		handleNotice(request);
		Conversation transport = this.conversations.findOrCreate(request.getCallId(),
		        request.getFrom(), false);
		if (transport != null) {
			// A null sender means the server ended the call; otherwise only that contact's end is
			// reported.
			if (request.getFrom() == null) {
				transport.onServerEnded();
			} else {
				transport.onContactEnded(request.getFrom());
			}
		}
	}

	@Override public void onConversationMessage(ConversationMessage request) {
		// Unlike the notice handlers, this one skips handleNotice and so does not reschedule the
		// timer; the server connection is found by the request's timestamp.
		Connection2 connection = getOwner().getIMXferContainer().getConnection(
		        request.getTimestamp(), Endpoint.SERVER);
		Source2 data = request.getAttachment();

		if (data == null) {
			if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
				MspLogger.log(LogService.LEVEL_DEBUG,
				        "MessagingSession:handleServerTransferRequest - data is null");
			}
		} else if (connection != null) {
			connection.setData(data);
		}
	}

	@Override public void onTransferCancel(TransferCancelNotice request) {
		TransferRegistry imXferContainer = getOwner().getIMXferContainer();
		Connection2 connection = imXferContainer.getConnection(request
		        .getTransferId(), Endpoint.SERVER);

		// The server-side connection is tried first, then the outbound session for the same id; if
		// neither exists the notice is ignored.
		if (connection != null) {
			connection.abort();
			return;
		}

		OutboundTransfer session = imXferContainer.getSession(request
		        .getTransferId(), Endpoint.SERVER);

		if (session != null) {
			session.abort();
			return;
		}
	}

	@Override public void onInboundMessage(InboundMessage request) {
		long timestamp = request.getTimestamp();
		ObjectMeta data = request.getBody();
		// With no object metadata the invite is declined at once, through a reply with enabled
		// false, the call id and the timestamp; no transfer is set up.
		if (data == null) {
			if (MspLogger.isEnabled(LogService.LEVEL_DEBUG)) {
				PaneLogAttribute attribute = new PaneLogAttribute();
				getOwner().fillLogAttributes(attribute);
				attribute.appendPair(LogTags.ERROR_MSG, "Missing ObjectMeta in server invite request");
				MspLogger.log(LogService.LEVEL_DEBUG,
				        attribute);
			}
			PresenceUpdate2 answer = getOwner().getSessionConfig().getConnectionConfig().getSessionFactory();
			answer.setEnabled(false);

			answer.setName2(request.getId());
			answer.setTime(timestamp);
			sendOnly(answer);
			return;
		}
		FileTransferItem item = new FileTransferItem();
		long size = data.getSize();
		// Sizes above Integer.MAX_VALUE become -1; for example, 3000000000 gives -1 while 1024
		// gives 1024.
		if (size > 0x7fffffff) {
			item.setContentLength(-1);
		} else {
			item.setContentLength((int) size);
		}
		// Type 2 when an audio encoding is present, otherwise 1.
		item.setMessageType(data.getAudioEncoding() == null ? 1 : 2);
		item.setURI(data.getName());

		ImSession session = getOwner();
		InviteTransferCallback callback = new InviteTransferCallback(this, request);
		// Built before the checks below so that a missing call id, sender or conversation can be
		// reported through connection.fail.
		Connection2 connection = new Connection2(session.getDeviceIdentificationString(), callback,
		        session.getServerListener(), session.getIMXferContainer());
		String callId = request.getId();
		String sender = request.getFrom();
		if ((callId == null) || (sender == null)) {
			connection.fail(new Exception("Missing paramters in server invite request"));
			return;
		}
		// Even with true passed, a null result is treated as a failure.
		Conversation conversation = getConversations().findOrCreate(callId, sender, true);
		if (conversation == null) {
			connection.fail(new Exception("Conversation not initialized"));
			return;
		}

		connection.invite(request.getFrom(), conversation.getConversationId(), timestamp, item);
	}

	@Override public void onStatusInfo(StatusInfo response) {
		// Status info, ack and register responses go to dispatchEvent, which reschedules the
		// timer; the other replies go to the parent's handleTimed, which is not overridden here.
		dispatchEvent(response);
	}

	@Override public void onListReply(ListReply response) {
		handleTimed(response);
	}

	@Override public void onRegisterReply(RegisterReply response) {
		handleTimed(response);
	}

	@Override public void onStatusResponse(StatusResponse response) {
		handleTimed(response);
	}

	@Override public void onAckResponse(AckResponse response) {
		dispatchEvent(response);
	}

	@Override public void onRegisterResponse(RegisterResponse2 response) {
		dispatchEvent(response);
	}

	@Override public void onStatusReply(StatusReply response) {
		handleTimed(response);
	}

	@Override public void onConversationInfo(ConversationInfo response) {
		handleTimed(response);
	}

	@Override public void onResultResponse(ResultResponse response) {
		handleTimed(response);
	}

	@Override public void onResponseMessage(ResponseMessage response) {
		handleTimed(response);
	}

	// overrides of parent
	@Override protected void handleNotice(SyncChange notice) {
		// Rescheduled before the parent runs, as in each override below.
		this.delayFuture.reschedule();
		super.handleNotice(notice);
	}

	@Override protected void dispatchEvent(SyncInfo notice) {
		this.delayFuture.reschedule();
		super.dispatchEvent(notice);
	}

	@Override public void sendAsync(SyncCursor request, ResponseCallback callback) {
		this.delayFuture.reschedule();
		super.sendAsync(request, callback);
	}

	@Override public void sendTracked(SyncController request, ResponseCallback callback) {
		this.delayFuture.reschedule();
		super.sendTracked(request, callback);
	}

	@Override public void sendOnly(SyncController request) {
		this.delayFuture.reschedule();
		super.sendOnly(request);
	}

	/**
	 * The parent closes first, then the timer is cancelled and the registry closed.
	 */
	@Override public void close() {
		super.close();
		this.delayFuture.cancel();
		this.conversations.close();
	}

	public ConversationRegistry getConversations() {
		return this.conversations;
	}

	public ServerReceiver getServerReceiver() {
		// Builds a new TransferHandler on each call; nothing is cached.
		return new TransferHandler(this);
	}

	public String getNotificationUrl() {
		return this.notificationUrl;
	}

	private void handleIncomingMessage(String id, String from, String messageBody) {
		Conversation transport = conversations.findOrCreate(id, from, true);
		// A message for a call the registry cannot find or create is logged and answered with an
		// UnsubscribeTask for that call id.
		if (transport == null) {
			Logger2.log(LogService.LEVEL_DEBUG,
			        "Recieved message from server for non-existing conversation." + " CallId=" + id //$NON-NLS-1$
			                + " From=" + from); //$NON-NLS-1$
			new UnsubscribeTask(this, id).run();
			return;
		}
		transport.sendContactMessage(from, messageBody);
	}

	private void startVoiceClip(final String id, final String from, final Source2 attachment) {
		new VoiceClipSender(this, id, from, attachment).run();
	}
}
