package net.rim.shared.service.log;

import java.util.Enumeration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.helpers.AppenderAttachableImpl;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.AppenderAttachable;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Local version of log4j's AsyncAppender with a configurable queue size.
 */
public class AsyncAppender extends AppenderSkeleton implements AppenderAttachable {
	/** Default queue capacity. */
	public static final int DEFAULT_BUFFER_SIZE = 1000000;

	AppenderAttachableImpl appenders;
	private int bufferSize = DEFAULT_BUFFER_SIZE;
	/**
	 * Bounded by the constructor argument. In non-blocking mode offer() fails instead of waiting
	 * when the queue is full, so the event is dropped.
	 */
	private final LinkedBlockingQueue eventQueue;
	private final AppenderAttachableImpl appenderHelper;
	private final Thread dispatcher;
	private boolean locationInfoEnabled;
	private boolean blocking;

	/**
	 * Create new instance of asynchronous appender.
	 */
	public AsyncAppender() {
		this(DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Create new instance of asynchronous appender.
	 *
	 * @param eventBufferSize
	 *        The queue size.
	 */
	public AsyncAppender(final int eventBufferSize) {
		this.locationInfoEnabled = false;
		this.blocking = false;
		this.bufferSize = eventBufferSize;
		// The capacity must be at least 1, because LinkedBlockingQueue throws
		// IllegalArgumentException for zero or a negative size.
		this.eventQueue = new LinkedBlockingQueue(eventBufferSize);
		this.appenderHelper = new AppenderAttachableImpl();
		this.appenders = this.appenderHelper;
		// The dispatcher shares this same helper instance, so it is guarded by the same monitor
		// used by the methods below.
		this.dispatcher = new Thread(new AppenderDispatcher(this, this.eventQueue, this.appenderHelper));
		// As a daemon the dispatcher does not keep the JVM alive at exit, and events still queued
		// at that point may not be written.
		this.dispatcher.setDaemon(true);
		// The default thread name is kept as a suffix so that several appenders get distinct
		// dispatcher names, e.g. "Log4jAsynchAppenderDispatcher-Thread-7".
		this.dispatcher.setName("Log4jAsynchAppenderDispatcher-" + this.dispatcher.getName());
		// The dispatcher starts in the constructor, so it is running before any delegate appender
		// is attached.
		this.dispatcher.start();
	}

	/**
	 * Add appender.
	 *
	 * @param newAppender
	 *        Delegate appender.
	 */
	public void addAppender(final Appender newAppender) {
		synchronized (this.appenderHelper) {
			this.appenderHelper.addAppender(newAppender);
		}
	}

	/**
	 * Add incoming event to event queue.
	 *
	 * @param event
	 *        A logging event.
	 */
	public void append(final LoggingEvent event) {
		// Delivery falls back to the caller's thread once the dispatcher has ended, for example
		// after close().
		if (this.dispatcher == null || !this.dispatcher.isAlive() || this.bufferSize <= 0) {
			synchronized (this.appenderHelper) {
				// No dispatcher available, so deliver the event synchronously.
				this.appenderHelper.appendLoopOnAppenders(event);
			}
			return;
		}

		// Capture the thread-dependent state on the calling thread before the event is queued.
		event.getNDC();
		// Each getter stores its value in the event. If the values were read later on the
		// dispatcher thread, they would describe that thread instead.
		event.getThreadName();
		event.getMDCCopy();
		if (this.locationInfoEnabled) {
			// Location info is taken from this thread's stack, which is costly, so it is read only
			// when enabled.
			event.getLocationInformation();
		}
		boolean eventOffered = this.eventQueue.offer(event);

		// if queue full and blocking is specified, keep retrying until the event is queued
		if (!eventOffered && this.blocking) {
			boolean interrupted = false;
			while (!eventOffered) {
				try {
					// Each attempt waits up to 5000 ms, and the loop repeats until the event is
					// accepted. An interrupt does not end the wait.
					eventOffered = this.eventQueue.offer(event, 5000, TimeUnit.MILLISECONDS);
				} catch (final InterruptedException ex) {
					// Remember the interruption and restore it once the event is queued.
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Close this <code>AsyncAppender</code>, wait for the dispatcher thread to finish and close all attached appenders.
	 */
	public void close() {
		// The flag is set and the notify is sent under the queue monitor, so a thread waiting on
		// that monitor sees the closed flag when it wakes.
		synchronized (this.eventQueue) {
			this.closed = true;
			this.eventQueue.notifyAll();
		}
		try {
			// The join has no timeout, and the delegates are closed only after the dispatcher has
			// ended.
			this.dispatcher.join();
		} catch (final InterruptedException ie) {
			// Restore the interrupted status of the thread.
			Thread.currentThread().interrupt();
			LogLog.error("Got an InterruptedException while waiting for the dispatcher to finish.", ie);
		}

		synchronized (this.appenderHelper) {
			final Enumeration iter = this.appenderHelper.getAllAppenders();
			// The helper returns null when no appender has been attached.
			if (iter != null) {
				while (iter.hasMoreElements()) {
					final Object next = iter.nextElement();
					if (next instanceof Appender) {
						((Appender)next).close();
					}
				}
			}
		}
	}

	/**
	 * Get all appenders delegate to.
	 *
	 * @return enumeration over appenders.
	 */
	public Enumeration getAllAppenders() {
		synchronized (this.appenderHelper) {
			// The enumeration is returned after the lock is released, so iterating it is not
			// guarded by this lock.
			return this.appenderHelper.getAllAppenders();
		}
	}

	/**
	 * Get appender by name.
	 *
	 * @param name
	 *        name of appender.
	 * @return appender.
	 */
	public Appender getAppender(final String name) {
		synchronized (this.appenderHelper) {
			return this.appenderHelper.getAppender(name);
		}
	}

	/**
	 * Get the value of the <b>LocationInfo</b> option.
	 *
	 * @return <code>true</code> if the appender generates the location information for events else <code>false</code>.
	 */
	public boolean getLocationInfo() {
		return this.locationInfoEnabled;
	}

	/**
	 * Is specified appender attached.
	 *
	 * @param appender
	 *        appender.
	 * @return <code>true</code> if appender is attached.
	 */
	public boolean isAttached(final Appender appender) {
		synchronized (this.appenderHelper) {
			return this.appenderHelper.isAttached(appender);
		}
	}

	/**
	 * This method returns always <code>false</code>.
	 *
	 * @return always <code>false</code>.
	 */
	@Override
	public boolean requiresLayout() {
		return false;
	}

	/**
	 * Remove all appenders.
	 */
	public void removeAllAppenders() {
		synchronized (this.appenderHelper) {
			this.appenderHelper.removeAllAppenders();
		}
	}

	/**
	 * Remove specified appender.
	 *
	 * @param appender
	 *        appender.
	 */
	public void removeAppender(final Appender appender) {
		synchronized (this.appenderHelper) {
			this.appenderHelper.removeAppender(appender);
		}
	}

	/**
	 * Remove appender by name.
	 *
	 * @param name
	 *        name of appender.
	 */
	public void removeAppender(final String name) {
		synchronized (this.appenderHelper) {
			this.appenderHelper.removeAppender(name);
		}
	}

	/**
	 * The <b>LocationInfo</b> option takes a boolean value. By default, it is set to false. If this option is set to true, location
	 * information is captured for each event on the calling thread before the event is queued.
	 *
	 * @param flag
	 *        if set to true, location information will be extracted.
	 */
	public void setLocationInfo(final boolean flag) {
		this.locationInfoEnabled = flag;
	}

	/**
	 * Get buffer size of queue.
	 *
	 * @return queue capacity.
	 */
	public int getBufferSize() {
		return this.bufferSize;
	}

	/**
	 * When true, append() waits for space in a full queue instead of dropping the event.
	 */
	public void setBlocking(final boolean block) {
		// Waiters on the queue monitor are notified so they see the new mode.
		synchronized (this.eventQueue) {
			this.blocking = block;
			this.eventQueue.notifyAll();
		}
	}

	public boolean getBlocking() {
		return this.blocking;
	}

	/**
	 * Lets the dispatcher, which is not a subclass of AppenderSkeleton, read the closed flag.
	 */
	boolean isClosed() {
		return this.closed;
	}
}
