/*
 * Worker thread that takes connection keys from the shared key list, looks each one up in the
 * shared connection table and calls start() on it, pausing 20 ms per pass. ProtocolService runs
 * several of these at once on the same list.
 */
package net.rim.ippp.threads;

import java.util.Hashtable;
import java.util.List;

import net.rim.ippp.service.gateway.im.yahoo.YahooConnection;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.proxy.core.bridge.logging.LogKeys;
import net.rim.ippp.logging4.ProxyLog;

public class ConnectionReader extends Thread {
	public ConnectionReader() {
	}

	public ConnectionReader(String name) {
		super(name);
	}

	public ConnectionReader(ThreadGroup group) throws Exception {
	}

	public ConnectionReader(ThreadGroup group, String name) {
		super(group, name);
	}

	public void run() {
		ProxyLog.log(4, getName(), LogKeys.startedKey);
		YahooConnection value;
		String key = null;
		Hashtable conns = YahooSharedData.getConnections();
		List list = YahooSharedData.getConnectionKeys();
		while (!YahooSharedData.isRunning()) {
			try {
				try {
					synchronized (list) {
						// A key kept from the previous pass goes back to the end of the list
						// before the next key is taken. If connection "A" was not open before
						// start(), "A" is re-added and retried later. If it was open, or has no
						// table entry, it is dropped.
						if (key != null) {
							list.add(key);
						}
						key = null;
						while (list.size() == 0) {
							list.wait();
						}

						key = (String) list.remove(0);
					}
				} catch (InterruptedException ex636) {
				}

				if (key != null) {

					value = (YahooConnection) conns.get(key);
					if (value == null) {
						key = null;
						continue;
					}
					boolean rePost = value.isOpen();
					if (YahooSharedData.debugEnabled) {
						value.sendKeepAlive();
					}
					value.start();
					if (rePost) {
						key = null;
					}
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException ex639) {
					this.interrupt();
				}

			} catch (Throwable ex) {
				ProxyLog.log(1, ex);
			}
		}

		ProxyLog.log(4, getName(), LogKeys.stoppedKey);
	}
}
