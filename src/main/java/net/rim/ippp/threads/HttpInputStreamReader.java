/*
 * Thread that waits until the shared HTTP connection table has entries, then restarts every
 * connection in it, stopping open ones first. It repeats every 20 ms while isRunning() returns
 * false. Entries are not removed here, so a non-empty table is walked again on every pass.
 */
package net.rim.ippp.threads;

import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.im.connection.BaseConnection;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.proxy.core.bridge.logging.LogKeys;
import net.rim.ippp.logging4.ProxyLog;

public class HttpInputStreamReader extends Thread {
	public HttpInputStreamReader() {
	}

	public HttpInputStreamReader(String name) {
		super(name);
	}

	public HttpInputStreamReader(ThreadGroup group) throws Exception {
	}

	public HttpInputStreamReader(ThreadGroup group, String name) {
		super(group, name);
	}

	public void run() {
		ProxyLog.log(4, this.getName(), LogKeys.startedKey);
		BaseConnection aValue;
		Enumeration keys;
		Hashtable disconnectedPartitions = YahooSharedData.getHttpConnections();
		while (!YahooSharedData.isRunning()) {
			try {
				try {
					synchronized (disconnectedPartitions) {
						// Only the wait is done under the table lock; the walk below runs
						// unlocked, so entries may change while it goes.
						while (disconnectedPartitions.size() == 0) {
							disconnectedPartitions.wait();
						}
					}
				} catch (InterruptedException ex) {

				}
				keys = disconnectedPartitions.keys();
				try {
					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						aValue = (BaseConnection) disconnectedPartitions
								.get(key);
						if (aValue == null) {
							continue;
						}
						if (aValue.isOpen()) {
							aValue.stop();
						}
						aValue.start();
					}
				} catch (ConcurrentModificationException ex170) {
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException ex629) {
					this.interrupt();
				}
			} catch (Throwable ex) {
				ProxyLog.log(1, ex);
			}
		}
		ProxyLog.log(4, this.getName(), LogKeys.stoppedKey);
	}
}
