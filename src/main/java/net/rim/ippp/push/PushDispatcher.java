/*
 * Starts push deliveries and caps how many can be reserved at once. A static counter, guarded by
 * the class lock, is compared against the push.max.connections property, which defaults to 1000.
 * sendPush and sendPushToMany reserve slots and wrap the request in an HttpSourceConnection. Each
 * then creates a PushConnection keyed by a fresh ConnectionIdGenerator id, logs it, adds it to the
 * shared connection table and queues it on the job pool. They return that id, or null when no slot
 * was free. release returns one slot, and deliverToConnection releases a device pin from an
 * existing push connection.
 */
package net.rim.ippp.push;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.server.core.proxy.service.protocol.context.HttpSourceConnection;
import net.rim.ippp.proxy.server.gateway.core.connection.PushConnection;
import net.rim.ippp.threading.JobPoolManager;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * This class dispatches push connections.
 */
public class PushDispatcher {

	//
	// PRIVATE STATIC FIELDS
	//
	
	/**
	 * current number of reserved push connections
	 */
	private static int connectionCount = 0;

	/*
	 * methods to synchronize the push connection count
	 */
	public static synchronized int getAvailableCount() {
		// The limit is read on every call, so a property change takes effect at once. The result
		// is negative if the limit drops below the current count.
		int ret = RimPublicProperties.getInstance().getIntProperty("push.max.connections", 1000);
		return ret - connectionCount;
	}

	public static synchronized boolean reserveOne() {
		return reserve(1);
	}

	/**
	 * With limit 1000 and count 998, reserve(2) succeeds and brings the count to 1000, while
	 * reserve(3) fails and leaves it unchanged. The count is logged either way.
	 */
	public static synchronized boolean reserve(int n) {
		// check if n connections are still available
		boolean ret = (getAvailableCount() >= n) ? true : false;

		// update count, if okay
		if (ret) {
			connectionCount += n;
		}

		// debug logging
		SharedLogger.log(
						4,
						SharedLogger.getResource("PUSH_CONNECTION_COUNT") + connectionCount);
		
		return ret;
	}
	
	public static synchronized void release() {
		// Decrements by one no matter how many slots were reserved together, with no lower-bound
		// check.
		connectionCount--;
		
		// debug logging
		SharedLogger.log(
						4,
						SharedLogger.getResource("PUSH_CONNECTION_COUNT") + connectionCount);
	}

	public static String sendPush(List deviceIdList, int savePushAttempts, HttpRequest r, String pushId, PushListener pushListener,
									boolean pauseAfterFailure, long activeWindowTime, boolean flushAfterFailure) {

		// Returns null without creating anything when no slot is free.
		if (!reserveOne()) {
			return null;
		}

		HttpSourceConnection sourceContext = new HttpSourceConnection();
		sourceContext.setRequest(r);

		try {
			// A failure to resolve the local host is ignored, and setLocalHost is then not called.
			sourceContext.setLocalHost(InetAddress.getLocalHost().toString());
		} catch (UnknownHostException e) {
		}

		sourceContext.setSavePushAttempts(savePushAttempts);

		int iId = ConnectionIdGenerator.next();

		// The decimal string of the numeric id is the table key, so push keys carry no device
		// prefix. DisconnectOrder looks these up by the bare connection id.
		String connectionId = String.valueOf(iId);
		PushConnection pushConn = new PushConnection(connectionId);
		pushConn.setPaused(pauseAfterFailure);
		// For a single push, the destination is the caller's push id.
		pushConn.setDestination(pushId);
		pushConn.sendGroup(iId, deviceIdList);
		pushConn.setHandlerName("http");
		pushConn.setSourceContext(sourceContext);
		pushConn.setPushListener(pushListener);
		pushConn.setTimeout(activeWindowTime);
		pushConn.setFlushed(flushAfterFailure);

		{
			// add the push ids to the log
			PaneLogAttribute attrs = new PaneLogAttribute();
			attrs.append(SharedLogger.getResource("PUSH_CONNECTION_ID"), connectionId);
			attrs.append(SharedLogger.getResource("PUSH_ID"), pushId);
			SharedLogger.log(4, attrs.toString());
			attrs.reset();
		}

		IPLayerSharedData.addConnection(connectionId, pushConn);
		StatisticsLogger.increment("PushConnections");
		JobPoolManager.getDefault().addJob(pushConn);

		return connectionId;
	}

	public static String sendPushToMany(HashMap devicePinMap, int savePushAttempts, HttpRequest r, PushListener pushListener,
									boolean pauseAfterFailure, long activeWindowTime, boolean flushAfterFailure) { 
		
		int size = devicePinMap.size();
		// if this is really just a single pin, handle via other method.
		if (size == 1) {
			List deviceIdList = new ArrayList(1);
			deviceIdList.addAll(devicePinMap.keySet());	
			return sendPush(deviceIdList, savePushAttempts, r, (String)devicePinMap.values().iterator().next(), pushListener, pauseAfterFailure, activeWindowTime, flushAfterFailure);	
		} // else handle using multi-push semantics.  
		
		if (!reserve(size)) {
			return null;
		}
		HttpSourceConnection sourceContext = new HttpSourceConnection();
		sourceContext.setRequest(r);

		try {
			sourceContext.setLocalHost(InetAddress.getLocalHost().toString());
		} catch (UnknownHostException e) {
		}

		sourceContext.setSavePushAttempts(savePushAttempts);

		int iId = ConnectionIdGenerator.next();

		String connectionId = String.valueOf(iId);
		PushConnection pushConn = new PushConnection(connectionId);
		pushConn.setPaused(pauseAfterFailure);
		pushConn.sendMulti(iId, devicePinMap);
		pushConn.setHandlerName("http");
		pushConn.setSourceContext(sourceContext);
		pushConn.setPushListener(pushListener);
		// In a multi-push, the destination and the logged push id are both the connection id
		// itself.
		pushConn.setDestination(connectionId);
		pushConn.setTimeout(activeWindowTime);
		pushConn.setFlushed(flushAfterFailure);
		
		{
			// add the push ids to the log
			PaneLogAttribute attrs = new PaneLogAttribute();
			attrs.append(SharedLogger.getResource("PUSH_CONNECTION_ID"), connectionId);
			attrs.append(SharedLogger.getResource("PUSH_ID"), connectionId);
			SharedLogger.log(4, attrs.toString());
			attrs.reset();
		}

		IPLayerSharedData.addConnection(connectionId, pushConn);
		// Logs the device count as the statistic's value rather than incrementing it by one.
		StatisticsLogger.logValue("PushConnections", new Integer(devicePinMap.size()));
		JobPoolManager.getDefault().addJob(pushConn);

		return connectionId;
	}	
	
	/**
	 * Returns false when no connection is stored under the id. Otherwise it returns the
	 * connection's answer for releasing that pin.
	 */
	public static boolean deliverToConnection(String connectionId, String pin) {
		Hashtable connectionsTable = IPLayerSharedData.getConnections();
		PushConnection pushConnection = (PushConnection)connectionsTable.get(connectionId);
				
		if (pushConnection != null) {
			return pushConnection.releaseDevice(pin);
		} else {
			return false;
		}
	}

}
