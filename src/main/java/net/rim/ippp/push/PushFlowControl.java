/*
 * Paces push packets, when enabled by property, so that only one push connection at a time is
 * waiting for an acknowledgement. tryAcquire admits a connection once the time gate has passed and
 * no other connection holds the wait. onPacketSent records the packet id and closes the gate until
 * the connection's ack deadline. onPacketAcknowledged for that id reopens the gate, adding
 * packetDelay unless the packet was final. releaseConnection drops the hold and delays the next
 * connection by connectionDelay. When disabled, every call is allowed.
 */
package net.rim.ippp.push;

import net.rim.ippp.proxy.server.gateway.core.connection.PushConnection;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.packet.IPLayerPacket;

/**
 * This class controls the outflow of push packets.
 */
public class PushFlowControl {
	private PushConnection connection;
	private int connectionId = 0;

	private boolean waiting = false;
	private int packetId = 0;


	private long connectionDelay;
	private long packetDelay;
	/**
	 * Epoch millis before which tryAcquire refuses; the initial 0 lets the first call through.
	 */
	private long nextAllowedTime = 0;
	
	private long lastSentTime = 0;

	private boolean enabled;
	
	public PushFlowControl(PushConnection connection) {
		this.enabled = Boolean.valueOf(IPLayerSharedData.getProperties().
							getProperty("IPPP.queue.flowcontrol.push.active", "false")).booleanValue();
		this.connectionDelay = Long.parseLong(IPLayerSharedData.getProperties().
									getProperty("IPPP.queue.flowcontrol.push.delaybetweenconnections", "0"));
		this.packetDelay = Long.parseLong(IPLayerSharedData.getProperties().
									getProperty("IPPP.queue.flowcontrol.push.delaybetweenpackets", "0"));
		this.connection = connection;
		this.connectionId = this.connection.getNumericId();
	}
	
	public boolean tryAcquire(PushConnection connection) {
		if (!enabled) { return true; }
		
		if (System.currentTimeMillis() < nextAllowedTime) { return false; }

		// return true if nobody is waiting for an ack, or
		// if this connection is the connection being waiting upon
		int id = connection.getNumericId();

		// If connection 5 holds the wait, a call from 5 passes again, but a call from 8 fails
		// until releaseConnection runs.
		if ((!waiting) || (this.connectionId == id)) {
			waiting = true;
			this.connection = connection;
			this.connectionId = id;
			return true;
		}
		return false;
	}
	
	public void onPacketSent(IPLayerPacket packet) {
		if (!enabled) { return; }

		packetId = packet.getID();
		nextAllowedTime = connection.getAckDeadline();
	}
	
	public void onPacketAcknowledged(int ackNumber) {
		if (!enabled) { return; }

		if (ackNumber == packetId) {
			nextAllowedTime = System.currentTimeMillis();
			// The final packet skips packetDelay; releaseConnection then applies connectionDelay
			// instead.
			if (!connection.isFinalPacket()) {
				nextAllowedTime += packetDelay;
			}
		}
	}

	public int getConnectionId() {
		return connectionId;
	}
	
	public void releaseConnection() {
		waiting = false;
		nextAllowedTime = System.currentTimeMillis() + connectionDelay;
	}
}
