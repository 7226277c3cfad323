/*
 * Reads a status request frame, hands each entry to its status provider on a worker thread, waits
 * for all workers, and writes back the collected results. readFrom fills a shared ByteArrayPool
 * and a list of Multiplexer entries. query starts one thread for each entry whose ID names a
 * provider, up to ten per instance, and blocks until the running count reaches zero. writeTo then
 * serializes what the CertStatusProcessor gathered, so it must follow query, which creates that
 * processor.
 */
package net.rim.ippp.frame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.ocsp.status.log.OcspLogger;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.ProxyStatusProvider;

public class ProxyStatusQuery {

	/**
	 * Read first from the frame; every entry is built over this pool.
	 */
	private ByteArrayPool request;
	private Vector        entries;
	private CertStatusProcessor results;
	/**
	 * Guards both thread counters and is the monitor that workers notify.
	 */
	private Object        lock;

	/**
	 * Workers not yet finished; each worker decrements it under the lock, and waitForThreads
	 * blocks while it is positive.
	 */
	private int runningThreads;
	/**
	 * Workers ever started; it is never decremented, so the MAX_THREADS cap covers the object's
	 * whole life.
	 */
	private int startedThreads;

	private static final int MAX_THREADS = 10;

	public ProxyStatusQuery() {
		this.request = null;
		this.entries = new Vector();
		this.results = null;
		this.lock = new Object();
		this.runningThreads = 0;
		this.startedThreads = 0;
	}

	public boolean readFrom(DataInputStream input) {
		try {
			this.request = new ByteArrayPool();
			this.request.read(input);

			// The entry count is one unsigned byte (0 to 255), and a count of zero makes the frame
			// invalid.
			int size = 0xff & input.readByte();
			if (size == 0) {
				return false;
			}

			while (size-- > 0) {
				Multiplexer entry = new Multiplexer(this.request);
				entry.read(input);
				this.entries.addElement(entry);
			}
		} catch (IOException ioe) {
			// Entries read before a failure remain in the list.
			return false;
		}
		return true;
	}

	public boolean writeTo(DataOutputStream output) {
		try {
			// A count of zero means nothing is written and false is returned.
			int size = this.results.buildResults();
			if (size == 0) {
				return false;
			}

			this.results.getCache().write(output);

			// writeByte keeps only the low 8 bits, matching the one-byte count that readFrom
			// reads.
			output.writeByte(size);

			Enumeration response = this.results.getResults();
			while (response.hasMoreElements()) {
				Multiplexer entry = (Multiplexer) response.nextElement();
				entry.write(output);
			}
		} catch (IOException ioe) {
			OcspLogger.logThrowable(ioe);
			return false;
		}
		return true;
	}

	public boolean query() {
		OcspLogger.log(LogHelper.getResource("EV_BEGINNING_QUERY") + ' ' + this.entries.size() + ' ' + LogHelper.getResource("EV_PROVIDERS"));
		this.results = new CertStatusProcessor();

		boolean any = false;

		Enumeration link = this.entries.elements();
		while (link.hasMoreElements()) {
			// Try get the provider ID from each entries ID field
			Multiplexer statusRequest = (Multiplexer) link.nextElement();
			ProxyStatusProvider provider = ProxyStatusProvider.getProvider(statusRequest.getId());

			if (provider == null) {
				continue;
			}

			// Hitting the cap ends the loop, but threads already started still run and are waited
			// for.
			if (this.startProviderThread(provider, statusRequest, this.results) == false) {
				break;
			}

			any = true;
		}

		// If no worker was started, nothing is awaited and false is returned.
		if (any == false) {
			return false;
		}

		this.waitForThreads();
		return true;
	}

	private boolean startProviderThread(final ProxyStatusProvider p, final Multiplexer statusRequest, final CertStatusProcessor statusResults) {
		synchronized (this.lock) {
			if (this.startedThreads >= MAX_THREADS) {
				OcspLogger.log(LogHelper.getResource("EV_STATUS_THREADS_CAPPED") + ' ' + ProxyStatusQuery.MAX_THREADS + ' ' + LogHelper.getResource("EV_SIMULTANEOUS_THREADS"));
				return false;
			}

			// Each worker gets its own response tagged with the provider's ID, and the shared
			// processor sees it only if processStatusRequest returns true.
			final Multiplexer response = new Multiplexer(p.getProviderId(), null);

			Thread worker = new Thread() {

				private ProxyStatusProvider boundProvider;
				private Multiplexer boundRequest;
				private Multiplexer boundResponse;
				private CertStatusProcessor boundResults;

				{
					this.boundProvider = p;
					this.boundRequest = statusRequest;
					this.boundResponse = response;
					this.boundResults = statusResults;
				}

				public void run() {
					OcspLogger.log(LogHelper.getResource("EV_STATUS_PROVIDER_STARTED") + this.boundProvider.getProviderId());
					try {
						if (this.boundProvider.processStatusRequest(this.boundRequest, this.boundResponse)) {
							this.boundResults.processStatus(this.boundResponse);
						}
					} catch (Throwable t) {
						OcspLogger.logThrowable(t);
					}

					// Notifies only when the count reaches zero, the single condition that
					// waitForThreads waits for.
					synchronized (ProxyStatusQuery.getLock(ProxyStatusQuery.this)) {
						if (ProxyStatusQuery.decrementRunning(ProxyStatusQuery.this) == 0) {
							ProxyStatusQuery.getLock(ProxyStatusQuery.this).notifyAll();
						}
					}
				}
			};

			// Both counts rise under the lock and before start, so a worker that finishes at once
			// cannot bring runningThreads to zero too early.
			this.runningThreads++;
			this.startedThreads++;
			worker.start();

			return true;
		}
	}

	/**
	 * Returns when the last worker notifies. The count is tested again after any wakeup or
	 * interrupt, and an interrupt is swallowed.
	 */
	private void waitForThreads() {
		synchronized (this.lock) {
			while (this.runningThreads > 0) {
				try {
					this.lock.wait();
				} catch (InterruptedException ie) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Static accessors through which the anonymous worker reaches this instance's lock and
	 * counter.
	 */
	public static Object getLock(ProxyStatusQuery psq) {
		return psq.lock;
	}

	/**
	 * The caller must hold the lock; it returns the count after decrementing.
	 */
	public static int decrementRunning(ProxyStatusQuery psq) {
		return --psq.runningThreads;
	}

}
