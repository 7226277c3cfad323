/*
 * Accepts push requests, validates them by kind (cancel, cMIME or HTTP), records them in a push
 * storage, and sends them to devices as IP-layer push connections or cMIME connections run on the
 * default job pool. A fair read/write lock guards sending: sendPush waits on capacityAvailable
 * while the relay is up and activeConnections has reached maxConnections, and releaseConnections
 * lowers the count and wakes the waiters. Relay events flip relayConnected through pauseReceiving
 * and resumeReceiving, which also pause or resume the storage and the receiving transport.
 * Delivery callbacks write per-pin statuses into storage, and onPushStatusChanged either reports a
 * final result through the asynchronous handler or resends on RETRY. onConfigure must run before
 * start, because it creates the transport, connector and storage that every other path uses.
 */
package net.rim.server.service.push.model;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.cmimep2player.CmimeP2Connection;
import net.rim.protocol.cmimep2player.CmimeP2Listener;
import net.rim.protocol.cmimep2player.CmimeP2Registry;
import net.rim.protocol.iplayer.FlowControlTimeoutException;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.PushConnection;
import net.rim.protocol.iplayer.packet.tcp.HttpChannel;
import net.rim.protocol.iplayer.push.ConnectionIdGenerator;
import net.rim.protocol.iplayer.push.PushListener;
import net.rim.protocol.iplayer.push.errors.DeviceCloseException;
import net.rim.protocol.iplayer.push.errors.ReturnedException;
import net.rim.server.service.push.listener.PushCountListener;
import net.rim.server.service.push.handler.AsynchronousPushHandler;
import net.rim.server.service.push.handler.PushException;
import net.rim.server.service.push.handler.SynchronousPushHandler;
import net.rim.server.service.push.handler.jms.JmsTransportReceiver;
import net.rim.server.service.push.handler.jms.JmsTransportSender;
import net.rim.server.service.push.storage.DefaultPushStorage;
import net.rim.server.service.push.storage.PushStatusListener;
import net.rim.server.service.push.storage.PushStorage;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.device.staterequest.DeviceStateListener;
import net.rim.shared.device.staterequest.StateRequestService;
import net.rim.shared.service.AbstractService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.srp.ConnectionState;
import net.rim.shared.srp.ConnectionStateListener;
import net.rim.shared.srp.SrpRegistry;
import net.rim.utility.cache.base.CacheException;
import net.rim.utility.jobpool.JobPool;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.mime.MimeTypes;
import net.rim.utility.text.Text;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * One instance is the callback target for cMIME connections, IP-layer push connections,
 * connection-count releases, storage status changes, relay state changes and device coverage
 * changes, so all of those paths meet on the same lock, counter and storage.
 */
public class DataPushService extends AbstractService implements
		CmimeP2Listener, PushListener, PushCountListener, PushStatusListener,
		ConnectionStateListener, DeviceStateListener {

	/**
	 * Service name handed to the base class by the constructor.
	 */
	public static final String serviceName = "DATAPUSH";
	/**
	 * Sending side, created in onConfigure as a JMS sender; notifyPushResult reaches it through
	 * getTransportHandler to dispatch result notifications.
	 */
	AsynchronousPushHandler connector = null;
	/**
	 * Receiving side, created in onConfigure; it is paused and resumed with the relay connection
	 * and stopped first in doStop.
	 */
	SynchronousPushHandler transport = null;
	/**
	 * Persistence for pushes and per-pin statuses; created and configured in onConfigure and
	 * paused or resumed together with the relay.
	 */
	PushStorage storage = null;
	/**
	 * pauseReceiving and resumeReceiving do nothing unless this equals STARTED; doStop sets it
	 * back to NOT_STARTED before stopping anything.
	 */
	ServiceState state = ServiceState.NOT_STARTED;

	// set with the current status of the relay connection, init with false
	volatile boolean relayConnected = false;

	// Conditions used for thread synchronization
	final ReadWriteLock lock2 = new ReentrantReadWriteLock(true);
	/**
	 * The condition belongs to the write lock, so awaiting or signalling it requires holding that
	 * lock; the lock was built fair, so waiting threads acquire it roughly in arrival order.
	 */
	final Condition capacityAvailable = lock2.writeLock().newCondition();

	/**
	 * Default lifetime in milliseconds for a push with no deliver-before time; the default
	 * 10*60*1000 is 600,000 ms, ten minutes.
	 */
	private static final long flowControlTimeout = RimPublicProperties
			.getInstance().getLongProperty("IPPP.queue.flowcontrol.timeout", 10 * 60 * 1000L);

	/**
	 * Upper bound on how far ahead a deliver-before time may lie; the default is 30*24*3600 =
	 * 2,592,000 as an int, then times 1000L gives 2,592,000,000 ms, thirty days, computed as a
	 * long so the value does not exceed the int range.
	 */
	private static final long maxFlowControlTimeout = RimPublicProperties
			.getInstance().getLongProperty("IPPP.queue.flowcontrol.timeout.max", 30 * 24 * 3600 * 1000L);

	/**
	 * Counts pins, not pushes, with each push adding its whole destination count; it is read and
	 * changed only under the write lock.
	 */
	private int activeConnections = 0; // current number of active connections
	/**
	 * The cap is checked before a push is counted, so a whole push passes if the count is below
	 * it: at 9,990 a push to 50 pins passes and the count becomes 10,040.
	 */
	private final int maxConnections = RimPublicProperties.getInstance()
			.getIntProperty("push.max.connections", 10000);

	/**
	 * When positive, sendPush sleeps this many milliseconds before every send or resend; zero
	 * means no pause. Being static, it is shared by every instance.
	 */
	static long retryDelayMs = 0;
	/**
	 * Host address given to every HttpChannel built in createConnection; it stays null if the
	 * local host lookup fails.
	 */
	private String localHostName = null;
	/**
	 * Resource key used as the label for the connection id in the per-push debug log written by
	 * sendPush.
	 */
	private String connectionIdKey = null;
	/**
	 * Resource key used as the label for the push id in the same debug log.
	 */
	private String pushIdKey = null;
	/**
	 * Read once in onConfigure; while false every cMIME push fails validation and no cMIME check
	 * is scheduled on relay loss.
	 */
	boolean cmimeEnabled = false;

	/**
	 * Protected constructor.
	 */
	protected DataPushService() {
		// Registers under the fixed service name.
		super(serviceName);
	}

	/**
	 * Configures the service: registers the listeners and creates the
	 * transport handlers and the push storage.
	 */
	@Override
	protected void onConfigure() throws ObjectPoolException {
		// The steps below register listeners and build the handlers and storage; a failure in the
		// first two steps aborts configuration with ObjectPoolException, later failures are logged
		// or ignored.
		super.onConfigure();
		// Any Throwable while acquiring or registering with the state-request service is logged
		// and rethrown wrapped, so the service never starts half-registered.
		try {
			// The service may be absent from the broker; then registration is skipped and device
			// coverage changes are not received this way.
			StateRequestService sRequestServ = (StateRequestService) IPProxyServiceApplication
					.getServiceBroker().acquireService("StateRequest");
			if (sRequestServ != null) {
				sRequestServ.register("DataPushService", this);
			}
		} catch (Throwable t) {
			SharedLogger.log(LogService.LEVEL_ERROR, t.getMessage());
			throw new ObjectPoolException(t);
		}

		// Both handlers are given this service as their callback target; a PushException from
		// either is rethrown wrapped.
		try {
			// create the proper transport objects
			transport = new JmsTransportReceiver(this);
			connector = new JmsTransportSender(this);
		} catch (PushException ex) {
			SharedLogger.log(LogService.LEVEL_DEBUG, "DataPushService initiallization error: "
					+ ex.getMessage());
			throw new ObjectPoolException(
					"DataPushService initiallization error", ex);
		} 

		// create storage manager object which will handle persistence of
		// pushes
		storage = new DefaultPushStorage();
		// Storage is configured from the same public properties that supply the timeouts and
		// limits above.
		storage.configure(RimPublicProperties.getInstance());

		//Store the local host name
		try{
			// InetAddress.toString yields the host name and address joined by a slash; the empty
			// catch leaves the field null if the lookup fails.
			localHostName = InetAddress.getLocalHost().toString();
		}catch(UnknownHostException e){;}
		
		//Statistics log prefix keys
		connectionIdKey = SharedLogger.getResource("PUSH_CONNECTION_ID");
		// Both keys are resolved once here so sendPush does not look them up for every push.
		pushIdKey = SharedLogger.getResource("PUSH_ID");

		//Check whether cMIME push is enabled or not
		cmimeEnabled = RimPublicProperties.getInstance().getBooleanProperty(
				"cmimep2p.push.enabled", false);

		// Only in relay mode is this service added as a listener for SRP connection and protocol
		// state, which reaches onRelayEvent.
		if(MDSMode.isRELAY()){
			SrpRegistry.addListener("SRP Connection", this);
			SrpRegistry.addListener("SRP Protocol", this);
		}
		
	    AdminService adminService;
	    // The throttle delay subscription is optional: any failure is logged and configuration
	    // still completes.
	    try {
	        adminService = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
	        adminService.subscribe("datapush.throttle.delay.ms", new ConfigListener(this), true);
	      } catch (Exception e) {
	  	      SharedLogger.log(LogService.LEVEL_DEBUG, "Failed to register configuration listener"+e.getMessage());

	      }
	}

	/**
	 * Starts the data push service
	 */
	@Override
	protected void doStart() {
		// 1. start the engine
		StartupThread startuThread = new StartupThread(this);
		// Startup runs on its own thread, so doStart returns before the engine is running.
		startuThread.start();

	}

	/**
	 * Stops the data push service
	 */
	@Override
	protected void doStop() {
		// The transport, storage and connector are stopped in that order, and a failure in one is
		// logged without skipping the next.
		SharedLogger.log(LogService.LEVEL_DEBUG, "The DataPush Service is stopping now.");
		// State is reset before anything stops, so relay events arriving during shutdown are
		// ignored by pauseReceiving and resumeReceiving.
		state = ServiceState.NOT_STARTED;
		
		try {
			transport.stop();
		} catch (PushException ex) {
			SharedLogger.log(LogService.LEVEL_DEBUG,
					"The DataPush Service failed to stop [Error = "
							+ ex.getMessage());
		}
		
		storage.stop();
		
		try {
			connector.stop();
		} catch (PushException ex) {
			SharedLogger.log(LogService.LEVEL_DEBUG,
					"The DataPush Service failed to stop [Error = "
							+ ex.getMessage());
		}
		super.doStop();
		SharedLogger.log(LogService.LEVEL_DEBUG, "The DataPush Service has stopped.");
	}

	/**
	 * Logs a transport error at debug level without rethrowing it.
	 */
	final void logTransportError(Exception e) {
		SharedLogger.log(LogService.LEVEL_DEBUG, "DataPushService transport initiallization error: "
				+ e.getMessage());
	}

	/**
	 * Used by the startup thread to log a storage start failure.
	 */
	final void logStorageError(ServiceException2 e) {
		SharedLogger.log(LogService.LEVEL_DEBUG, "DataPushService storage initiallization error: "
				+ e.getMessage());
	}

	/**
	 * Used by the startup thread to log a failed storage listener registration.
	 */
	final void logCacheError(CacheException e) {
		SharedLogger.log(LogService.LEVEL_DEBUG, "DataPushService storage listener registration error: "
				+ e.getMessage());
	}

	/**
	 * Entry point for a new push request: validates it, then cancels, or
	 * stores and sends the push.
	 */
	public void handlePushRequest(PushMessage2 push) {

		// Flow: validate, stop on any recorded error, then either cancel or store and send. A
		// cancel request is never stored itself.
		SharedLogger.log(LogService.LEVEL_DEBUG, "New push request received: " + push.toString());

		// Validation reports problems by setting an error code on the push rather than throwing,
		// which is why hasError is checked next.
		validateRequest(push);

		if (push.hasError()) {
			return;
		}
		
		// Cancel requests skip storage and go straight to cancelling pins of an earlier push with
		// the same id.
		if (push.getMessageType().equals(PushRequestType.CANCEL))
			cancelPush(push);
		else if (storePush(push)) {
			// After a successful store, only a push that still has destinations is sent; with an
			// empty list nothing is sent and, at full logging, the pins are reported as out of
			// coverage.
			if (push.getDestinations().size() > 0) {
				sendPush(push, false);
				// Once sendPush returns, the status it left on this request object is cleared.
				push.setStatus(null);
			}
			else if (push.getDestinations().size() == 0
					&& SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL))
				SharedLogger.log(LogService.LEVEL_DEBUG, "For push[" + push.getId()
						+ "], all the pins are out of coverage");
		}
	}

	/** Determines the type of validation to apply. */
	private void validateRequest(PushMessage2 push) {
		// Selection order matters: the message type is checked before the payload type, so a
		// cancel is never validated as cMIME or HTTP.
		if (push.getMessageType().equals(PushRequestType.CANCEL))
			validateCancel(push);
		else if (push.getPayloadType().equals(PayloadType.CMIME))
			validateCmime(push);
		else
			validateHttpPush(push);
	}

	/** Validates the request details. */
	private void validateCancel(PushMessage2 push) {
		// Each validator returns on its first failure, so a push carries at most one validation
		// error.
		if (Text.isNullOrEmpty(push.getId())) {
			push.setError(PushResponseCode.BAD_REQUEST);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error", "Push ID missing");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
		}

		// A cancel needs both a push id and at least one destination pin; both failures map to
		// BAD_REQUEST.
		if (Text.isNullOrEmpty(push.getDestinationsString())) {
			push.setError(PushResponseCode.BAD_REQUEST);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error", "Destination pins missing");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
		}
	}

	/** Validates the request details. */
	private void validateCmime(PushMessage2 push) {
		// When cMIME push is disabled every cMIME request is refused before any other check.
		if (!cmimeEnabled) {
			push.setError(PushResponseCode.BAD_REQUEST);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error", "CMIME Push not enabled");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
		}

		if (Text.isNullOrEmpty(push.getId())) {
			push.setError(PushResponseCode.BAD_REQUEST);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error", "Push ID missing");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
		}
		
		
		// cMIME pushes are accepted only with TRANSPORT reliability.
		if (push.getPayloadType().equals(PayloadType.CMIME) && !push.getReliabilityMode().equals(PushErrorSource.TRANSPORT)){
			push.setError(PushResponseCode.BAD_REQUEST);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error", "Uncompatible Reliability Mode and Transport Type");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
			
		}

		// A null or empty destination list gives PINS_MISSING rather than BAD_REQUEST.
		if (push.getDestinations() == null || push.getDestinations().size() == 0) {
			push.setError(PushResponseCode.PINS_MISSING);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error",
					"Destination device(s) missing");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
		}

		// The deadline is filled in or capped here: none becomes now plus 600,000 ms with the
		// defaults, and one sixty days ahead is cut to now plus 2,592,000,000 ms.
		if (push.getDeliverBefore() == null) {
			push.setDeliverBefore(new Date(System.currentTimeMillis() + flowControlTimeout));
		}
		else if(push.getDeliverBefore().getTime() > System.currentTimeMillis() + maxFlowControlTimeout){
			push.setDeliverBefore(new Date(System.currentTimeMillis() + maxFlowControlTimeout));
		}
		
		// The expiry test runs after the cap, which only lowers far-future values, so a deadline
		// already in the past still yields MESSAGE_EXPIRED.
		if (push.getDeliverBefore().getTime() < System.currentTimeMillis()) {
			push.setError(PushResponseCode.MESSAGE_EXPIRED);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error", "Message already expired");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
		}
	}

	/** Validates the request details. */
	private void validateHttpPush(PushMessage2 push) {
		// Any request that is neither a cancel nor cMIME is expected to carry an HttpRequest
		// payload; another payload type would fail this cast.
		HttpRequest httpRequest = (HttpRequest) push.getPayload();

		if (Text.isNullOrEmpty(push.getId())) {
			push.setError(PushResponseCode.BAD_REQUEST);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error", "Push ID missing");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
		}

		// A request without a Content-Type header passes the content check.
		HttpHeader ctHead = httpRequest.getHeader("Content-Type");

		// Content types that MimeTypes classes as unacceptable are refused with BAD_REQUEST.
		if (ctHead != null && MimeTypes.isUnacceptable(ctHead.getValue())) {
			push.setError(PushResponseCode.BAD_REQUEST);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error", "Content disallowed");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
		}

		if (push.getDestinations() == null || push.getDestinations().size() == 0) {
			push.setError(PushResponseCode.PINS_MISSING);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error",
					"Destination device(s) missing");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
		}

		// Valid ports are 1 through 65535; 0 or negative values fail here.
		if (push.getDestPort() < 1 || push.getDestPort() > 65535) {
			push.setError(PushResponseCode.BAD_REQUEST);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error", "Port not in range");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
		}

		// A push to port 7874 is accepted only with TRANSPORT reliability; any other mode yields
		// DELIVERY_METHOD_NOT_POSSIBLE.
		if (push.getDestPort() == 7874
				&& !push.getReliabilityMode().equals(PushErrorSource.TRANSPORT)) {
			push
					.setError(PushResponseCode.DELIVERY_METHOD_NOT_POSSIBLE);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr
					.appendPair("Validation error",
							"Browser push supports just transport reliable delivery method");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
		}

		// A missing or empty request URI is a BAD_REQUEST.
		if (Text.isNullOrEmpty(httpRequest.getRequestURI())) {
			push.setError(PushResponseCode.BAD_REQUEST);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error", "Request URI missing");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
		}
		
		// Same deadline default and cap as for cMIME pushes.
		if (push.getDeliverBefore() == null) {
			push.setDeliverBefore(new Date(System.currentTimeMillis() + flowControlTimeout));
		}
		else if(push.getDeliverBefore().getTime() > System.currentTimeMillis() + maxFlowControlTimeout){
			push.setDeliverBefore(new Date(System.currentTimeMillis() + maxFlowControlTimeout));
		}

		if (push.getDeliverBefore().getTime() < System.currentTimeMillis()) {
			push.setError(PushResponseCode.MESSAGE_EXPIRED);
			PaneLogAttribute logAttr = new PaneLogAttribute();
			logAttr.appendPair("Push ID", push.getId());
			logAttr.appendPair("Validation error", "Message already expired");
			SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());
			return;
		}
	}

	/**
	 * Cancels the pins of a stored push that are still in a cancellable
	 * state.
	 * 
	 * @param cancelEnv
	 */
	public void cancelPush(PushMessage2 cancelEnv) {
		// The statistic records how many pins were asked to be cancelled, whether or not any are
		// cancelled.
		StatisticsLogger.logValue("PushCancelRequests", cancelEnv
				.getDestinations().size());

		PushMessage2 pRq = null;
		try {
			// A lookup failure is only logged; pRq stays null and the cancel does nothing.
			pRq = storage.findPush(cancelEnv.getId());
		} catch (CacheException ex) {
			SharedLogger.log(LogService.LEVEL_DEBUG,
					"DataPushService.cancelPush: exception querying for pushId "
							+ cancelEnv.getId() + ", message: "
							+ ex.getMessage());
		}

		if(pRq != null){
			// Whether to notify comes from the stored push, not from the cancel request.
			boolean notify = pRq.isNotify();
			
			// An expired stored push is left untouched.
			if (!pRq.isExpired()){
				
				Set<String> pins = null;
				try {
					// Storage returns only the pins it actually cancelled; pins past a cancellable
					// state are left out.
					pins = storage
							.cancelPins(cancelEnv.getId(), cancelEnv.getDestinationIds());
				} catch (CacheException ex) {
					SharedLogger.log(LogService.LEVEL_DEBUG,
							"DataPushService.cancelPush: exception cancelling the pushId "
									+ cancelEnv.getId() + ", message: "
									+ ex.getMessage());
				}
				
				if (pins == null || pins.isEmpty()) {
					SharedLogger.log(LogService.LEVEL_DEBUG,
							"No pins are in a cancellable state for push id "
									+ cancelEnv.getId());
				} else {
					SharedLogger.log(LogService.LEVEL_DEBUG, pins.size()
							+ " pins were cancelled for push id "
							+ cancelEnv.getId());
					// The notice carries CANCELLED with error OK; notifyPushResult turns that into
					// a CANCEL-type result whose code is the error value, listing only the
					// cancelled pins.
					if (notify){
						PushMessage2 pi = new PushMessage2();
						pi.setId(cancelEnv.getId());
						pi.setMessageTypeValue(PushRequestType.CANCEL);
						pi.setStatus(PushDeliveryStatus.CANCELLED);
						pi.setError(PushResponseCode.OK);
						pi.setDestinationSet(pins);
						pi.setNotify(true);
						notifyPushResult(pi);
					}
				}
			}
		}
	}

	/**
	 * Returns the push connector currently attached to this push service.
	 * 
	 * @return PushConnector - the push dispatcher
	 */
	public AsynchronousPushHandler getTransportHandler() {
		// Used by notifyPushResult to dispatch every result notification.
		return connector;
	}

	/**
	 * The destination string carries the push id and pin joined by a fixed separator; if the pin
	 * part is missing, the array access throws and the Throwable branch logs the whole
	 * destination.
	 */
	@Override
	public void reportStatus(String destination) {

		String[] pinDetails = destination.split("&!!&");

		StringBuilder logInfo = new StringBuilder(128);
		try {
			logInfo.append(SharedLogger.logPrefix).append(
					"Push message confirmed for: pushId=").append(pinDetails[0])
					.append(", pin=").append(pinDetails[1]);
			SharedLogger.log(LogService.LEVEL_DEBUG, logInfo);

			storage.updateStatus(pinDetails[0], pinDetails[1],
					PushDeliveryStatus.CONFIRMED);
		} catch (CacheException ex) {
			SharedLogger.log(LogService.LEVEL_DEBUG,
					"Error notifying connection success for pushId["
							+ pinDetails[0] + "]/pin[" + pinDetails[1] + "]: "
							+ ex.getMessage());
		} catch (Throwable t) {
			SharedLogger.log(LogService.LEVEL_DEBUG,
					"Error notifying connection success for pushId["
							+ destination + ": " + t.getMessage());
		}
	}

	/**
	 * Maps the failure cause to a status: ReturnedException gives RETURNED,
	 * FlowControlTimeoutException EXPIRED, DeviceCloseException PORT_CLOSED, anything else FAILED.
	 */
	@Override
	public void reportFailure(String destination, Throwable cause) {

		String[] pinDetails = destination.split("&!!&");
		StringBuilder logInfo = new StringBuilder(256);
		try {
			PushDeliveryStatus status = null;

			logInfo.append(SharedLogger.logPrefix).append(
					"Push message failed: pushId=").append(pinDetails[0])
					.append(", pin=").append(pinDetails[1]).append(", reason=");

			if (cause instanceof ReturnedException) {
				status = PushDeliveryStatus.RETURNED;
				logInfo.append("RETURNED");
			} else if (cause instanceof FlowControlTimeoutException) {
				status = PushDeliveryStatus.EXPIRED;
				logInfo.append("EXPIRED");
			} else if(cause instanceof DeviceCloseException) {
				status = PushDeliveryStatus.PORT_CLOSED;
				logInfo.append("PORT_CLOSED");
			} else {
				status = PushDeliveryStatus.FAILED;
				logInfo.append("FAILED");
			}
			SharedLogger.log(LogService.LEVEL_DEBUG, logInfo);

			// EXPIRED is only logged; every other outcome is written to storage for that pin.
			if (!status.equals(PushDeliveryStatus.EXPIRED)) {
				try {
					storage.updateStatus(pinDetails[0], pinDetails[1], status);
				} catch (CacheException ex) {
					SharedLogger.log(LogService.LEVEL_DEBUG,
							"Error notifying connection failed for pushId["
									+ pinDetails[0] + "]/pin[" + pinDetails[1]
									+ "]: " + ex.getMessage());
				}
			}

		} catch (Throwable t) {
			SharedLogger.log(LogService.LEVEL_DEBUG,
					"Error notifying connection failed for pushId["
							+ destination + ": " + t.getMessage());
		}
	}

	/**
	 * Records CONFIRMED for one pin of a push; a storage error is only logged.
	 */
	public void pushConfirmed(String pushId, String pin) {
		StringBuilder logInfo = new StringBuilder(128);
		logInfo.append(SharedLogger.logPrefix).append(
				"Push message confirmed: pushId=").append(pushId).append(
				", pin=").append(pin);
		SharedLogger.log(LogService.LEVEL_DEBUG, logInfo);

		try {
			storage.updateStatus(pushId, pin, PushDeliveryStatus.CONFIRMED);
		} catch (CacheException ex) {
			SharedLogger.log(LogService.LEVEL_DEBUG, "Error notifying connection success for pushId["
					+ pushId + "]/pin[" + pin + "]: " + ex.getMessage());
		}
	}

	/**
	 * Records RETURNED for one pin; storage errors are only logged.
	 */
	public void pushReturned(String pushId, String pin) {
		StringBuilder logInfo = new StringBuilder(128);
		logInfo.append(SharedLogger.logPrefix).append(
				"Push message returned: pushId=").append(pushId)
				.append(", pin=").append(pin);
		SharedLogger.log(LogService.LEVEL_DEBUG, logInfo);

		try {
			storage.updateStatus(pushId, pin, PushDeliveryStatus.RETURNED);
		} catch (CacheException ex) {
			SharedLogger.log(LogService.LEVEL_DEBUG, "Error notifying connection success for pushId["
					+ pushId + "]/pin[" + pin + "]: " + ex.getMessage());
		}
	}

	/**
	 * Records FAILED for one pin; storage errors are only logged.
	 */
	public void pushFailedPin(String pushId, String pin) {
		StringBuilder logInfo = new StringBuilder(128);
		logInfo.append(SharedLogger.logPrefix).append(
				"Push message failed: pushId=").append(pushId).append(", pin=")
				.append(pin);
		SharedLogger.log(LogService.LEVEL_DEBUG, logInfo);

		try {
			storage.updateStatus(pushId, pin, PushDeliveryStatus.FAILED);
		} catch (CacheException ex) {
			SharedLogger.log(LogService.LEVEL_DEBUG, "Error notifying connection success for pushId["
					+ pushId + "]/pin[" + pin + "]: " + ex.getMessage());
		}
	}

	/**
	 * Returns the base service name as the identifier.
	 */
	public String getServiceIdentifier() {
		return getServiceName();
	}

	/**
	 * Receive notification about a push status change
	 * 
	 * @param push
	 *            the push message
	 */
	public void onPushStatusChanged(PushMessage2 push) {

		// CONFIRMED, EXPIRED, FAILED and PORT_CLOSED are final and are reported to the sender;
		// RETRY resends with retry set; any other status, including RETURNED, is ignored here.
		if(push.getStatus().intValue() == PushDeliveryStatus.CONFIRMED.intValue() ||
				push.getStatus().intValue() == PushDeliveryStatus.EXPIRED.intValue() ||
				push.getStatus().intValue() == PushDeliveryStatus.FAILED.intValue() ||
				push.getStatus().intValue() == PushDeliveryStatus.PORT_CLOSED.intValue()){
			notifyPushResult(push);
		}
		else if(push.getStatus().intValue() == PushDeliveryStatus.RETRY.intValue()){
			sendPush(push, true);
		}
	}

	/**
	 * Stores a push in the push storage.
	 * 
	 * @param push -
	 *            the request received from the client, past validation
	 * @return true if the push was stored
	 */

	private boolean storePush(PushMessage2 push) {

		// Statistics are split by reliability mode and count pins, not requests.
		if (push.getReliabilityMode().equals(PushErrorSource.APPLICATION)) {
			StatisticsLogger.logValue("PushRequestsApplication", push
					.getDestinations().size());
		} else {
			StatisticsLogger.logValue("PushRequestsTransport", push
					.getDestinations().size());
		}

		boolean ret = false;
		int initSize = 0;
		int endSize = 0;
		try {
			// tag the push with the name of the service which received it
			push.setTag(getServiceName());
			// insertPush returning false means a push with this id already exists.
			ret = storage.insertPush(push);

			if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
				//THE SIZE IS ALWAYS THE SAME
				initSize = push.getDestinations().size();
				endSize = push.getDestinations().size();
				if (initSize - endSize > 0)
					SharedLogger.log(LogService.LEVEL_ALL, initSize - endSize
							+ " devices were removed from push: "
							+ push.getId());
			}

		} catch (Exception ex) {
			// Any storage exception fails the request with SERVICE_FAILURE, and handlePushRequest
			// then sends nothing.
			SharedLogger.log(LogService.LEVEL_DEBUG, "Failed to store the push request: "
					+ push.getId());
			push.setError(PushResponseCode.SERVICE_FAILURE);
			push.setStatus(PushDeliveryStatus.FAILED);
			return false;
		}

		// A duplicate id fails the request with DUPLICATE_PUSHID and FAILED status.
		if (!ret) {
			SharedLogger.log(LogService.LEVEL_DEBUG,
					"Duplicate push id. Failed to store the push request: "
							+ push.getId());
			push.setError(PushResponseCode.DUPLICATE_PUSHID);
			push.setStatus(PushDeliveryStatus.FAILED);
		}
		return ret;
	}

	public void notifyPushResult(PushMessage2 inPushRequest) {
		// Nothing is sent unless the push asked for notification.
		if (inPushRequest.isNotify()) {
			String statsNotificationKey=null;
			PushRequest ntpb = new PushRequest(inPushRequest.getId(), inPushRequest
					.getDestinationIds());
			
			// The result code follows the status: CONFIRMED gives OK, EXPIRED MESSAGE_EXPIRED,
			// FAILED the recorded error or MESSAGE_FAILED, PORT_CLOSED MESSAGE_PORT_CLOSED,
			// CANCELLED its error code with type CANCEL.
			if (inPushRequest.getStatus().intValue() == PushDeliveryStatus.CONFIRMED
					.intValue()) {
				ntpb.setResult(PushResponseCode.OK.intValue());
				statsNotificationKey = PushMessage2.finalStateAgeKey(inPushRequest); 
			}				
			else if (inPushRequest.getStatus().intValue() == PushDeliveryStatus.EXPIRED
					.intValue()) {
				ntpb.setResult(PushResponseCode.MESSAGE_EXPIRED.intValue());
				statsNotificationKey = PushMessage2.expiredAgeKey(inPushRequest);
			} else if (inPushRequest.getStatus().intValue() == PushDeliveryStatus.FAILED
					.intValue()) {
				if (inPushRequest.getError() != null)
					ntpb.setResult(inPushRequest.getError().intValue());
				else
					ntpb.setResult(PushResponseCode.MESSAGE_FAILED.intValue());
				statsNotificationKey = PushMessage2.finalStateAgeKey(inPushRequest);
			} else if (inPushRequest.getStatus().intValue() == PushDeliveryStatus.PORT_CLOSED
					.intValue()) {
				ntpb.setResult(PushResponseCode.MESSAGE_PORT_CLOSED.intValue());
				statsNotificationKey = PushMessage2.finalStateAgeKey(inPushRequest);
			} else if (inPushRequest.getStatus().intValue() == PushDeliveryStatus.CANCELLED
					.intValue()) {
				ntpb.setResult(inPushRequest.getError().intValue());
				ntpb.setType(PushRequestType.CANCEL);
			}
	
			StringBuilder logInfo = new StringBuilder(128);
			if (SharedLogger.isLoggingEnabled(LogService.LEVEL_DEBUG)) {
				logInfo.append(SharedLogger.logPrefix).append(
				"Notifying push [id=").append(inPushRequest.getId()).append(
						", type=").append(ntpb.getType()).append(
						", result=").append(ntpb.getResult()).append(
								", noDevices=").append(inPushRequest.getDestinations().size()).append(
						"] for pins : ").append(ntpb.getDestination());
				SharedLogger.log(LogService.LEVEL_DEBUG, logInfo);
			}
	
			// Cancellations have no age statistic, so only final delivery states record one,
			// weighted by pin count.
			if(statsNotificationKey != null)
					StatisticsLogger.logValue(statsNotificationKey,
							inPushRequest.getDestinations().size());
	
			// The notice goes out through the asynchronous connector.
			getTransportHandler().dispatch(ntpb);
		}			
	}

	/**
	 * Throttles, counts and hands one push to the IP layer or cMIME, then records the outcome;
	 * retry only changes log wording.
	 */
	private void sendPush(PushMessage2 push, boolean retry) {
		// Catching the interrupt clears the thread's interrupt flag; the push is then left unsent
		// and its status unchanged.
		if (retryDelayMs > 0) {
			try {
				Thread.sleep(retryDelayMs);
			} catch (InterruptedException e) {
				return;
			}
		}
		
		//Number of pins associated with a push
		int countPins = push.getDestinations().size();
		String logPins = push.getDestinationsString();

		if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
			StringBuilder logInfo = new StringBuilder(128);
			
			logInfo.append((retry?"Retrying ":"Attempting "))
			.append("push(")
			.append(push.getReliabilityMode().equals(PushErrorSource.APPLICATION)?"confirmed): ":"unconfirmed): ")
			.append(push.getId())
			.append(" for pins[count= ").append(countPins).append("]:").append(logPins);
			SharedLogger.log(LogService.LEVEL_ALL, logInfo.toString());
		}

		// SENT here means cleared to send; the wait loop may replace it with null, EXPIRED or
		// FAILED.
		PushDeliveryStatus status = PushDeliveryStatus.SENT;

		//This is going to be the value of interest for statistics. Otherwise we might end up with inconsistent values
		int currentConnections = 0;
		// The write lock is required both to wait on capacityAvailable and to change
		// activeConnections.
		lock2.writeLock().lock();
		try {

			// wait while the relay is disconnected or the connection limit is reached
			while (!relayConnected || activeConnections >= maxConnections) {
				if (!relayConnected) {
					if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
						StringBuilder logInfo = new StringBuilder(512);
						logInfo.append(SharedLogger.logPrefix)
						    .append("Abandoned push (pushId=").append(push.getId()).append(") for ").append(countPins).append(" pins[ ")
						    .append(logPins).append("]: Invalid Relay connection. Push will be retried when the Relay connection will be re-established");
						SharedLogger.log(LogService.LEVEL_DEBUG, logInfo);
					}

					//No status, so the push is neither sent nor marked as failed below.
					status = null;
					break;
				}
				try {
					// awaitUntil returns true when signalled before the deadline, so the loop
					// re-checks relay and capacity; false means the deliver-before time passed
					// while waiting.
					if(capacityAvailable.awaitUntil(push.getDeliverBefore())) {
						continue; 	
					}
					
					// EXPIRED is not written to storage by this method; only FAILED is.
					status = PushDeliveryStatus.EXPIRED;

					if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
						StringBuilder logInfo = new StringBuilder(256);
						logInfo.append("Dropping push (pushId=").append(push.getId()).append(") for pins[").append(" ")
																	.append(logPins).append("]: Push already expired");
						SharedLogger.log(LogService.LEVEL_ALL, logInfo.toString());
					}

					break;
				} catch (InterruptedException ie) {
					// An interrupted wait marks the push FAILED, which is stored at the end of the
					// method.
					status = PushDeliveryStatus.FAILED;
					StringBuilder logInfo = new StringBuilder(256);
					logInfo.append("Dropping push (pushId=").append(push.getId()).append(") for pins[").append(" ")
																		.append(logPins).append("]: ").append(ie.getMessage());
					SharedLogger.log(LogService.LEVEL_DEBUG, logInfo.toString());
					break;
				}

			}
			
			// The count rises by all pins at once: 100 active plus a 20-pin push gives 120. The
			// snapshot is taken under the lock so statistics match the increment.
			if(status!=null && status.equals(PushDeliveryStatus.SENT)){
				//Connections count is incremented for each push
				activeConnections = activeConnections + countPins;
				currentConnections = activeConnections;
			}
		} finally {
			//Switching the write lock in the read lock before releasing the write lock
			lock2.readLock().lock();
			lock2.writeLock().unlock();
			boolean counted = false;
			try{
				if(status!=null && status.equals(PushDeliveryStatus.SENT)){
					counted = true;
					// IPPP payloads go through the IP layer; every other payload type goes through
					// cMIME.
					if (push.getPayloadType().equals(PayloadType.IPPP)) {
						sendIpppPush(push, retry, logPins);
					} else {
						sendCmimePush(push, logPins);
					}
					// The helper leaves SENT or FAILED on the push, and that value decides whether
					// the count is given back and what is recorded.
					status = push.getStatus();
				}
			}finally{
				lock2.readLock().unlock();
			}
			// Connections counted for a push that could not be scheduled are released once the
			// read lock is no longer held.
			if (counted && !PushDeliveryStatus.SENT.equals(status)) {
				// A ReentrantReadWriteLock cannot upgrade a held read lock, so this call, which
				// needs the write lock, would block forever if made before the read lock is
				// released.
				releaseConnections(countPins, push.getId(), "multi");
			}
		}
		
		// Null status (relay down) and EXPIRED need nothing more here; SENT logs the connection
		// and FAILED is persisted.
		if (status != null) {
			if (status.equals(PushDeliveryStatus.SENT)) {
				
				PaneLogAttribute logAttr = new PaneLogAttribute();
				// The attempts field holds the connection id stored by sendIpppPush or
				// sendCmimePush.
				logAttr.appendInt(connectionIdKey, push.getAttempts());
				logAttr.appendPair(pushIdKey, push.getId());
				SharedLogger.log(LogService.LEVEL_DEBUG, logAttr.toString());

				StatisticsLogger.logValue("PushConnections", (long) countPins);
				// The instant value is the count captured under the lock, not a fresh read.
				StatisticsLogger.logInstantValue("PushConnectionsInstant",
						(long) currentConnections);

				if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
					SharedLogger.log(LogService.LEVEL_ALL, SharedLogger
							.getResource("PUSH_CONNECTION_COUNT")
							+ currentConnections + ", increased by " + countPins + " for push: " + push.getId());
				}
			} else if (status.equals(PushDeliveryStatus.FAILED)) {
				try {
					push.setStatus(PushDeliveryStatus.FAILED);
					storage
							.updatePush(push);
				} catch (CacheException ex) {
					SharedLogger.log(LogService.LEVEL_DEBUG,
							"Error updating the FAILED status for unsuccessful "
									+ (retry ? "retried" : "attempted")
									+ " for push[" + push.getId() + "]: "
									+ ex.getMessage());
				}
			}
		}
	}

	/**
	 * Builds the per-pin delivery maps, creates and registers a push connection, and schedules it;
	 * the result is left as the push status.
	 */
	private void sendIpppPush(PushMessage2 push, boolean retry, String logPins) {
		
		PushConnection connection = null;
		
		//Number of pins associated with a push
		int countPins = push.getDestinations().size();
		
		HashMap pinMap = new HashMap(countPins);
		HashMap aliasMap = new HashMap(countPins);
		HashSet suppressedSet = new HashSet(countPins);

		// The push fills the pin map, alias map and suppressed set that createConnection takes.
		push.fillDeliveryMaps(pinMap, aliasMap, suppressedSet);
		
		try {
			// APPLICATION reliability makes the connection send-only, and the deliver-before time
			// becomes the connection start time.
			connection = createConnection(pinMap, aliasMap, suppressedSet, push.getDestPort(), (HttpRequest)push
					.getPayload(), this, push.getReliabilityMode().equals(PushErrorSource.APPLICATION), push.getDeliverBefore().getTime(), true);
			
			//Store the push connection id
			push.setAttempts(connection.getId());

		} catch (IOException e) {
			// On an IOException the push is stored as FAILED and nothing is registered.
			try {
				push.setStatus(PushDeliveryStatus.FAILED);
				storage
						.updatePush(push);
			} catch (CacheException ex) {
				SharedLogger.log(LogService.LEVEL_DEBUG,
						"Error updating the FAILED status for unsuccessful "
								+ (retry ? "retried" : "attempted")
								+ " for push[" + push.getId() + "]: "
								+ ex.getMessage());
			}
			SharedLogger.log(LogService.LEVEL_DEBUG,
					"Exception in DataPushService.handleNewIPPPPushRequest: "
							+ e.getMessage());
			return;
		}

		PushDeliveryStatus status = null;
		// register before adding to the JobPool, so the connection is known when it runs
		IPLayerRegistry.registerConnection(connection.getLowerLayerName(),
				connection);

		// tryExecute returns false when the job pool cannot accept the job; the connection is then
		// removed from the registry so it is not left registered but never run.
		if (JobPool.getDefault().tryExecute(connection)) {
			status = PushDeliveryStatus.SENT;
			push.setStatus(status);
		}
		else{
			IPLayerRegistry.forgetConnection(connection.getLowerLayerName());
			status = PushDeliveryStatus.FAILED;
			if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
				StringBuilder logInfo = new StringBuilder(256);
				logInfo.append("Dropping push (pushId=").append(push.getId()).append(") for pins[").append(" ")
																			.append(logPins).append("]: Connection could not be scheduled - job queue full");
				SharedLogger.log(LogService.LEVEL_DEBUG, logInfo.toString());
			}
			push.setStatus(status);
		}
	}

	/**
	 * Registers and starts a cMIME connection, then schedules it; a full job pool leaves FAILED on
	 * the push, otherwise SENT.
	 */
	private void sendCmimePush(PushMessage2 push, String logPins) {
		CmimeP2Connection connection = new CmimeP2Connection(push,
				this, this);
		
		//Store the push connection id
		push.setAttempts(connection.getConnectionId());
		
		//Number of pins associated with a push
		int countPins = push.getDestinations().size();
		
		// The connection is registered and started before scheduling and stays registered if
		// scheduling fails.
		CmimeP2Registry.register(connection.getConnectionId(),
				connection);
		
		CmimeP2Registry.start(connection);
		if (!JobPool.getDefault().tryExecute(connection)) {
			PushDeliveryStatus status = null;
			status = PushDeliveryStatus.FAILED;
			if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
				StringBuilder logInfo = new StringBuilder(256);
				logInfo.append("Dropping push (pushId=").append(push.getId()).append(") for pins[").append(" ")
																			.append(logPins).append("]: Connection could not be scheduled - job queue full");
				SharedLogger.log(LogService.LEVEL_DEBUG, logInfo.toString());
			}
			push.setStatus(status);
		}
		else {
			push.setStatus(PushDeliveryStatus.SENT);
		}
	}

	@Override
	public void onRelayEvent(ConnectionState event) {
		// IDLE resumes receiving, ACTIVE pauses it, and BUSY wakes one sender waiting for
		// capacity.
		if (event == ConnectionState.IDLE_STATE)
			resumeReceiving();
		else if (event == ConnectionState.ACTIVE_STATE)
			pauseReceiving();
		else if(event == ConnectionState.BUSY_STATE){		
			// Signalling needs the write lock because the condition was created from it.
			lock2.writeLock().lock();
			try{
	            capacityAvailable.signal();
			} finally {
				lock2.writeLock().unlock();
			}			
		}
	}

	public void pauseReceiving() {
		// The state test is made before locking; a service that is not STARTED ignores relay
		// changes.
		if(!state.equals(ServiceState.STARTED)) return;
		
		lock2.writeLock().lock();
		try{
			// The flag check makes repeated pauses harmless: only the first one after a resume
			// does the work.
			if(!relayConnected) return;
			// Cleared first, so any sender that gets the lock afterwards abandons its push instead
			// of waiting.
			relayConnected = false;

			SharedLogger.log(LogService.LEVEL_DEBUG, "Pausing receiving messsages until Relay connection is re-established.");

			storage.pauseDelivery();
			try {
				transport.pause();
			} catch (PushException e) {
				SharedLogger.log(LogService.LEVEL_DEBUG, "DataPushService transport pauseReceivingMessages error: " + e.getMessage());			
			} 
			// Runs while the write lock is held, so no sender is between counting and scheduling
			// when in-flight pushes are cancelled.
			cancelAllPushes();
			scheduleCmimeCheck();
		} finally {
			lock2.writeLock().unlock();
		}
	}
	
	/**
	 * Only when cMIME is enabled, a ConnectionCloser job is offered to the job pool; whether it
	 * was accepted is not checked.
	 */
	private void scheduleCmimeCheck(){
		try{
			if(cmimeEnabled){
				JobPool.getDefault().tryExecute(new ConnectionCloser(this));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** Cancels all current pushes. */
	private void cancelAllPushes(){
		// Cancels in-flight IP-layer pushes, reporting their events to a fresh
		// ConnectionEventListener; errors are logged and do not stop the pause.
		if(SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL))
			SharedLogger.log(LogService.LEVEL_ALL, "Started canceling all current pushes...");

		ConnectionEventListener cl = new ConnectionEventListener(this);

		try {
			IPLayerRegistry.cancelAllPushes(cl);	
		} catch (Exception e) {
			SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
			e.printStackTrace();
		}
		
		if(SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL))
			SharedLogger.log(LogService.LEVEL_ALL, "Finished cancelling all current pushes!");
	}
	
	public void resumeReceiving() {
		// Like pauseReceiving, ignored unless the service is STARTED.
		if(!state.equals(ServiceState.STARTED)) return;

		lock2.writeLock().lock();
		try{

			// Only the first resume after a pause sets the flag and resumes storage and transport.
			if(relayConnected) return;
			relayConnected = true;

			SharedLogger.log(LogService.LEVEL_DEBUG, "Relay connection is re-established, resuming receiving messsages.");
			storage.resumeDelivery();
			try {
				transport.resume();
			} catch (PushException e) {
				SharedLogger.log(LogService.LEVEL_DEBUG, "DataPushService transport resumeReceivingMessages error: " + e.getMessage());			
			}
			
		} finally {
			lock2.writeLock().unlock();
		}

	}

	@Override
	public void releaseConnections(int connectionsNo, String pushId, String pin) {
		int currentConnections = 0;
		lock2.writeLock().lock();
		try{
			// Callers pass how many pins finished; a whole push gives back its full pin count.
			activeConnections = activeConnections - connectionsNo;
            // signalAll wakes every waiting sender, and each re-checks capacity in its own loop.
            capacityAvailable.signalAll();
            currentConnections = activeConnections;
		} finally {
			lock2.writeLock().unlock();
		}
		
		if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
			SharedLogger.log(LogService.LEVEL_ALL, SharedLogger
					.getResource("PUSH_CONNECTION_COUNT")
					+ currentConnections + ", decreased by " + connectionsNo + " for push: " + pushId + ", pin: " + pin);
		}
	}

	/**
	 * Builds an IP-layer push connection over an HTTP channel; the connection is only configured
	 * here, and the caller registers and schedules it.
	 */
	private PushConnection createConnection(HashMap pinMap,
			HashMap aliasMap, HashSet suppressedSet, int port, HttpRequest http,
			PushListener pushListener, boolean sendOnly, long connectionStartTime, boolean usePushBack) throws IOException {
		List pinList = null;
		int pinMapSz = pinMap.size();
		// A fresh id numbers the connection, and its string form names it.
		int cId = ConnectionIdGenerator.get();
		String strCId = String.valueOf(cId);
		
		HttpChannel channel = new HttpChannel();
		channel.setRequest(http);
		channel.setHostAddress(localHostName);
		channel.setPortNumber(port);
		PushConnection pc = new PushConnection(strCId, this);
		pc.setSendOnly(sendOnly);
		
		// With one pin the connection starts from a list and takes the push id from that pin's map
		// value; with several, or none, it starts from the map and uses the connection id string,
		// say "42", as its push id.
		if (pinMapSz == 1) {
			pinList = new ArrayList(1);
			pinList.addAll(pinMap.keySet());
			pc.setPushId((String) pinMap.values().iterator().next());
			pc.startWithList(cId, pinList, "http");
		} else {
			pc.setPushId(strCId);
			pc.startWithMap(cId, pinMap, "http");
		}
		
		pc.setAliasMap(aliasMap);
		pc.setSuppressedSet(suppressedSet);
		pc.setPacketInfo(channel);
		pc.setConnectionListener(pushListener);
		pc.setConnectionStartTime(connectionStartTime);
		pc.setUsePushBack				(usePushBack);
			
		return pc;
	}
	
	/**
	 * @return the push storage
	 */
	public PushStorage getPushStorage() {
		// Returns the storage created in onConfigure, or null before configuration.
		return storage;
	}

	@Override
	public void onDeviceCoverageChanged(String pin2, String pin, boolean coverage) {
		// Only a device entering coverage matters; leaving coverage is ignored.
		if (coverage) {
			SharedLogger.log(LogService.LEVEL_DEBUG, new StringBuilder(128).append(SharedLogger.logPrefix)
					.append("Notifying DataPushService about device ").append(pin)
					.append(", in coverage=").append(coverage));
			
			try {
				// The pin is lowercased and all of its pushes marked RETRY, the status that
				// onPushStatusChanged resends.
				storage.updateStatus(
						pin.toLowerCase(), PushDeliveryStatus.RETRY);
			} catch (final CacheException ex) {
				SharedLogger.log(LogService.LEVEL_DEBUG, "Error notifying about device status for pin[" + pin + "]: "
						+ ex.getMessage());
			}		
		}
	}

	/**
	 * Other events are ignored.
	 */
	@Override
	public void onEvent(String event) {}
		
	@Override
	public boolean isDeliveryEnabled() {
		// Delivery is reported as enabled no matter what the relay or service state is.
		return true;
	}

}
