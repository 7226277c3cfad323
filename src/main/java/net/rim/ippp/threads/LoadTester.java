/*
 * Load-generation thread that builds one packet of type 8197 with fixed text and registers a run
 * of synthetic device ids by recording statistics for each. It then repeatedly writes the packet
 * to every shared Yahoo connection found for those ids. The number of ids comes from
 * YahooSharedData.ioWaitMillis, and the loop runs only while running is true.
 */
package net.rim.ippp.threads;

import java.io.IOException;
import java.util.Vector;

import net.rim.ippp.service.gateway.im.yahoo.YahooConnection;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.packet.DevicePacket;
import net.rim.ippp.packet.PacketFactory;

/**
 * This class implements a load test using a configurable number of device
 * connections.
 */
public class LoadTester extends Thread {
	private DevicePacket packet;
	private Vector connections;

	/**
	 * Public and set from other threads through setRunning; it is also cleared here when recording
	 * statistics or the run itself fails.
	 */
	public boolean running;

	/**
	 * Constructor for load testing utility
	 * 
	 */

	public LoadTester() {
	}

	public LoadTester(Runnable target) {
		super(target);
	}

	public LoadTester(Runnable target, String name) {
		super(target, name);
	}

	public LoadTester(String name) {
		super(name);
	}

	public LoadTester(ThreadGroup group) throws Exception {
	}

	public LoadTester(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	public LoadTester(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}

	public LoadTester(ThreadGroup group, String name) {
		super(group, name);
	}

	public void setRunning(boolean aValue) {
		running = aValue;
	}

	public void run() {

		try {

			this.packet = PacketFactory.createPacket(8197);
			connections = new Vector();
			byte[] data = "Hellooooooooo again".getBytes();
			this.packet.setData(data);
			// Load all the connectinos
			int count = 0;

			ProxyLog.log(4, "Generating "
					+ YahooSharedData.ioWaitMillis + " connections");
			try {
				// This pause comes before the first check of running. ProtocolService calls
				// setRunning(true) only after start(), so the pause gives that call time to land.
				Thread.sleep(3000);
			} catch (InterruptedException ex) {
			}

			String deviceId = null;
			boolean firstTime = true;
			while (running) {
				if (this.packet == null) {
					continue;
				}

				// Runs only on the first pass of the outer loop; afterwards firstTime is false and
				// the loop exits at once. Ids start at "210000", so with a count of 3 they are
				// "210000", "210001" and "210002".
				for (int i = 0; i < YahooSharedData.ioWaitMillis; i++) {
					if (!firstTime)
						break;
					if (!running)
						break;

					deviceId = new Integer(210000 + i).toString();
					connections.addElement(deviceId);
					ProxyLog.log(5,
							"Creating a client for device: " + deviceId);
					this.packet.setDeviceId(deviceId);
					try {
						this.packet.recordStatistics();
					} catch (Throwable th) {
						ProxyLog
								.log(
										4,
										"Total number of succesfull active connections: "
												+ connections.size());
						ProxyLog.log(1, th);
						// Clearing running does not stop the current id; the check at the top of
						// the next iteration does.
						running = false;
					}
					if (i > 0) {
						int lastIndex = i - 1;
						// connections started empty, so element i is the id added in this
						// iteration; the first id is skipped by the i > 0 test.
						String thisDevid = (String) connections.elementAt(i);
						YahooConnection myConnection = ((YahooConnection) YahooSharedData
								.getConnections().get(thisDevid));
						if (myConnection != null) {
							try {
								myConnection.write(this.packet.toBytes());
							} catch (IOException ex1) {
								ProxyLog.log(4, ex1);
							}
						}
					}
					if (i % 20 == 0)
						Thread.sleep(20);

				}

				int numberOfConnections = connections.size();
				ProxyLog
						.log(4,
								"All succesfull active connections: "
										+ numberOfConnections);

				firstTime = false;
				for (int i = 0; i < numberOfConnections; i++) {
					deviceId = (String) connections.elementAt(i);

					YahooConnection myConnection = ((YahooConnection) YahooSharedData
							.getConnections().get(deviceId));
					if (myConnection != null) {
						ProxyLog.log(4, "Writing on: " + deviceId);
						try {
							myConnection.write(this.packet.toBytes());
						} catch (IOException ex1) {
							ProxyLog.log(4, ex1);
						}
					}
					// With i at 0, 20, 40 and so on this sleeps 6 s, so 45 ids give three pauses
					// per pass.
					if (i % 20 == 0) {
						Thread.sleep(6000);
					}
				}

			}
			ProxyLog.log(4, "running = false");
			int numberOfConnections = connections.size();
			ProxyLog.log(4, "All succesfull active connections: "
					+ numberOfConnections);

		} catch (Throwable th) {
			ProxyLog
					.log(4,
							"Total number of succesfull active connections: "
									+ connections.size());
			ProxyLog.log(1, th);
			running = false;
		}

	}

	/**
	 * Getter for running attribute
	 * 
	 * @return true if thread is running
	 */
	public boolean isRunning() {
		return this.running;
	}
}
