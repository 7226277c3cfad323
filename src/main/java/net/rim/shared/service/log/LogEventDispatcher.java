package net.rim.shared.service.log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.helpers.AppenderAttachableImpl;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Passes queued events to the attached appenders until the parent closes and the queue is empty,
 * or the thread is interrupted.
 */
class LogEventDispatcher implements Runnable {

	private final AsynchAppender parent;

	private final BlockingQueue queue;

	private final AppenderAttachableImpl appenders;

	public LogEventDispatcher(AsynchAppender parent, BlockingQueue eventDispatchQueue, AppenderAttachableImpl appenders) {
		this.parent = parent;
		this.queue = eventDispatchQueue;
		this.appenders = appenders;
	}
	
	@Override
	public void run() {
		final Thread currentThread = Thread.currentThread();
		try {
			while ((!this.parent.isClosed() || !this.queue.isEmpty()) && !currentThread.isInterrupted()) {
				try {
					LoggingEvent event = null;
					try {
						// The timed poll rechecks parent.closed at least every 5 seconds, even
						// when the queue is idle.
						event = (LoggingEvent) this.queue.poll(5000, TimeUnit.MILLISECONDS);
					} catch (InterruptedException x) {
						// InterruptedException clears the interrupt flag, so the exit line below
						// reports false for it.
						break;
					}

					if (event != null) {
						// We have a LoggingEvent to dispatch
						synchronized (this.appenders) {
							appenders.appendLoopOnAppenders(event);
						}
					}
				} catch (Throwable t) {
					// don't let exception from loop onAppenders cause current thread to exit.
					t.printStackTrace();
				}
			}
		} finally {
			// Runs on every exit path and records why the loop stopped.
			System.err.println(currentThread.getName() + " exits" + ". parent.closed=[" + parent.isClosed()
					+ "] currentThread.isInterrupted()=[" + currentThread.isInterrupted() + "]");
		}

	}
}
