package net.rim.ippp.messaging.transport;

import java.util.Arrays;
import java.util.Properties;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.ippp.server.core.util.IdGenerator;
import net.rim.ippp.messaging.packet.GmePacket;
import net.rim.ippp.proxy.core.messaging.packet.codec.CodecRegistry;
import net.rim.ippp.proxy.core.messaging.packet.codec.PayloadCodec;
import net.rim.ippp.core.base.gme.messaging.transport.message.DataMessage;
import net.rim.ippp.server.core.messaging.packet.transport.message.GmeDatagram;
import net.rim.ippp.core.base.gme.messaging.transport.message.MessageCallback;
import net.rim.ippp.core.base.gme.messaging.transport.message.MessageConstants;
import net.rim.ippp.server.messaging.gme.protocol.transport.tracking.MessageTracker;
import net.rim.ippp.server.messaging.gme.protocol.transport.tracking.TrackerListener;
import net.rim.ippp.server.core.messaging.packet.transport.logging.GmeLogger;
import net.rim.protocol.gme.implementation.GmeProtocol;

/**
 * DESCRIPTION Handles sending messages out and receiving responses for message
 * processing.
 * 
 */
public class GmeMessageHandler implements MessageCallback, TrackerListener, MessageConstants, Runnable {

	/** The notification sender. */
	public NotificationRouter notifier;

	/** The message router. */
	public PacketRouter router;

	/** The delivered type. */
	public int deliveredType;

	/** The delivered and handled type. */
	public int deliveredAndHandledType;

	/** The delivered not handled type. */
	public int deliveredNotHandledType;

	public int handledType;

	/** The message tracker */
	public MessageTracker actions;

	/** The default data. */
	public byte[] defaultData;

	/** The extra data. */
	public byte[] extraData;

	/** The properties. */
	public Properties properties;

	/** Messages held until acknowledged. */
	private QueuesManager queue;

	/** Enable encryption manager */
	public static boolean encryptionEnabled = false;

	/** Enable load test */
	public static boolean loadTestEnabled = false;

	/**
	 * Registered once when the class loads, whether or not load testing is enabled.
	 */
	private static int loadTestHandle = LoadTestResults.register("GME");

	/**
	 * Creates GMEMessageHandler.
	 * 
	 * @param group
	 *            the group
	 * @param defData
	 *            the def data
	 * @param extra
	 *            the extra data
	 * @param props
	 *            the props
	 */
	public GmeMessageHandler(ThreadGroup group, byte[] defData, byte[] extra, Properties props) {

		// The sender thread is already running when extraData is assigned.
		this(group, defData, props);
		extraData = extra;
	}

	/**
	 * Creates GMEMessageHandler.
	 * 
	 * @param group
	 *            the group
	 * @param defData
	 *            the def data
	 * @param props
	 *            the props
	 */
	public GmeMessageHandler(ThreadGroup group, byte[] defData, Properties props) {

		defaultData = defData;
		properties = props;
		// Each property must be present and numeric. A missing one makes parseInt throw, and the
		// handler is not built.
		deliveredType = Integer.parseInt(properties.getProperty("GME.DELIVERED"));
		handledType = Integer.parseInt(properties.getProperty("GME.HANDLED"));
		deliveredAndHandledType = Integer.parseInt(properties.getProperty("GME.DELIVEREDANDHANDLED"));
		deliveredNotHandledType = Integer.parseInt(properties.getProperty("GME.DELIVEREDNOTHANDLED"));

		queue = new QueuesManager(group);

		// The thread starts before init, so init must be called before any datagram reaches the
		// queue or passDataDown.
		Thread sender = new Thread(group, this, "GME::SendToClientThread");
		sender.start();
	}

	/**
	 * Initialize handler.
	 * 
	 * @param notifier
	 *            the notification router
	 * @param router
	 *            the router
	 * @param actions
	 *            the tracker
	 */
	public void init(NotificationRouter notifier, PacketRouter router, MessageTracker actions) {

		this.notifier = notifier;
		this.router = router;
		this.actions = actions;
	}

	public static boolean isEncryptionEnabled() {

		return encryptionEnabled;
	}

	/**
	 * Notifies the upper layer that a message was delivered.
	 */
	public void messageDelivered(int tid, String address) {

		try {
			notifier.sendNotification((byte) deliveredType, address.getBytes(), tid);
		}
		catch (Throwable e) {

			GmeLogger.logError("MessageActions", "messageDelivered", e);
		}
	}

	/**
	 * Notifies the upper layer that a message was delivered and handled.
	 */
	public void messageDeliveredAndHandled(int tid, String address) {

		try {
			notifier.sendNotification((byte) deliveredAndHandledType, address.getBytes(), tid);
		}
		catch (Throwable e) {

			GmeLogger.logError("MessageActions", "messageDeliveredAndHandled", e);
		}
	}

	/**
	 * Notifies the upper layer that a message was delivered but not handled.
	 */
	public void messageDeliveredNotHandled(int tid, String address) {

		try {
			notifier.sendNotification((byte) deliveredNotHandledType, address.getBytes(), tid);
		}
		catch (Throwable e) {

			GmeLogger.logError("MessageActions", "messageDeliveredNotHandled", e);
		}
	}

	/**
	 * Passes back the status of a sent message.
	 * 
	 * @param response
	 *            Response code
	 * @param transactionId
	 *            the transaction id
	 */
	public void passNotificationUp(byte response, int transactionId) {

		if (response == deliveredType) {

			// deliveredType confirms and handledType fails the tracked message; neither response
			// is passed up.
			actions.confirmMessage(transactionId);
		}
		else if(response == handledType) {

			actions.failMessage(transactionId);
		}
		else {

			// Other responses go back up under the label the tracker recorded, unless that label
			// is GME.
			byte[] address = actions.labelOf(transactionId).getBytes();
			if (address != null && !Arrays.equals(address, "GME".getBytes())) {

				try {
					// Passes back with the original label
					notifier.sendNotification(response, address, transactionId);
				}
				catch (Throwable e) {

					GmeLogger.logError("MessageActions", "passNotificationUp", e);
				}
			}
		}
		// Every response, whatever its type, releases the queued datagram for this transaction.
		queue.acknowledge(transactionId);
	}

	/**
	 * Passes messages down to lower layers.
	 * 
	 * @param dgm
	 *            Datagram (class type) to pass down
	 */
	public void passDataDown(GmeDatagram dgm) {

		try {
			if (loadTestEnabled) {
				LoadTestResults.inc(loadTestHandle);
			}
			// Routing errors are logged, not rethrown, so the sender loop and callers keep
			// running.
			router.route(dgm);
		}
		catch (Throwable e) {

			GmeLogger.logError("MessageActions", "passDataDown", e);
		}
	}

	/**
	 * Sends a packet up to the layer named by the key.
	 */
	public void onData(byte[] pid, GmePacket code) {

		String key = new String(pid);
		notifier.sendPacket(key, code);
	}

	/**
	 * Encrypts data messages, fills in the sending fields and sends or queues the datagram.
	 */
	public void onMessage(GmeDatagram dgm) {

		// Only data messages are encoded and tracked. Other datagrams go straight to the shared
		// steps below.
		if (dgm instanceof DataMessage) {
			DataMessage ddm = (DataMessage) dgm;

			String host = new String(dgm.getDestination()).toLowerCase();
			boolean isPush = ddm.getAckRequired();
			try {

				// The ack-required flag is passed as isPush when the codec is chosen.
				PayloadCodec crypto = CodecRegistry.codecForHost(host, isPush);
				if (crypto != null) {
					ddm.setData(crypto.encode(dgm.getDestination(), ddm.getData()));
				}
				else {

					// Without a codec the message is dropped. The catch below logs and returns
					// before tracking or sending.
					throw new SecurityException("No encryption enabled for user");
				}
				// Tracking uses the final transaction id, so a missing one is assigned first.
				if (dgm.getTransactionId() == 0) {
					dgm.setTransactionId(IdGenerator.nextId());
				}
				actions.trackMessage(dgm.getTransactionId(), new String(dgm.getContentId()), dgm.isFlagged());
			}
			catch (SecurityException se) {

				GmeLogger.log(1, "GME Encryption Error: " + new String(dgm.getDestination()) + " " + se.getMessage());
				return;
			}
		}

		// Assign a transaction id if the message has none
		if (dgm.getTransactionId() == 0) {
			// A zero id counts as unset, so IdGenerator supplies one.
			dgm.setTransactionId(IdGenerator.nextId());
		}

		dgm.setResponder(this);
		dgm.setVersion(32);

		/*
		 * Use the label as source when there is default data, otherwise the default data.
		 */
		if (defaultData.length > 0 && dgm.getLabel() != null) {

			// The label becomes the source only when defaultData is non-empty; defaultData itself
			// must not be null.
			dgm.setSource(dgm.getLabel().getBytes());
		}
		else {

			dgm.setSource(defaultData);
		}

		/*
		 * If via is specified, use it.
		 */
		if (extraData != null) {

			dgm.setVia(extraData);
		}

		if (dgm.isAckRequested()) {

			// Ack-requested datagrams wait here. run takes them, and passNotificationUp
			// acknowledges them.
			queue.submit(dgm);
		}
		else {

			passDataDown(dgm);
		}
	}

	/**
	 * Inherited from Runnable
	 * 
	 */
	public void run() {

		// The loop ends when the protocol stops; each pass wakes at least every 5 seconds to
		// check.
		while (!GmeProtocol.isStopped()) {

			try {

				GmeDatagram msg = null;

				synchronized (queue) {

					// Waits at most 5000 ms only when nothing is pending. The pending count is
					// checked either way, so work is picked up even without a notify.
					if (queue.getPendingCount() == 0) {
						queue.wait(5000);
					}

					if (queue.getPendingCount() > 0) {

						// Takes one datagram per pass, and the lock is released before routing.
						msg = queue.take();
					}
				}

				if (msg != null) {

					passDataDown(msg);
				}
			}
			catch (InterruptedException ex) {

				//This is OK, go around again
			}
			catch (Throwable e) {

				GmeLogger.logError("MessageActions", "run", e);
				// Any other error ends the sender thread for good; nothing here restarts it.
				break;
			}
		}
	}

	public static void setLoadTestEnabled(boolean enable) {

		loadTestEnabled = enable;
	}

	public static void setEncryptionEnabled(boolean enable) {

		encryptionEnabled = enable;
	}
}
