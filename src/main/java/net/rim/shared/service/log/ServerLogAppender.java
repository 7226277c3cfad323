/*
 * A file log target that, when prepared, opens a file sink, starts a SocketLogListener on the
 * configured port, and schedules itself on the shared delayed job pool for periodic flushing. The
 * constructors differ only in the defaults they supply for the output directory, the extension and
 * the flush interval.
 */
package net.rim.shared.service.log;

import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.utility.jobpool.DelayedJobPool;

class ServerLogAppender extends FileLogTarget {
	private SocketLogListener server;
	private int port;

	ServerLogAppender(final int port, final String logInstance, final String outputDir) {
		this(port, logInstance, outputDir, "log", 4);
	}

	ServerLogAppender(final int port, final String logInstance, final String outputDir, final String extension) {
		this(port, logInstance, outputDir, extension, 4);
	}

	/**
	 * Here "log" becomes the output directory and "mds" the extension.
	 */
	ServerLogAppender(final int port, final String logInstance, final int flushInterval) {
		this(port, logInstance, "log", "mds", flushInterval);
	}

	ServerLogAppender(final int port, final String logInstance, final String outputDir, final int flushInterval) {
		this(port, logInstance, outputDir, "mds", flushInterval);
	}

	public ServerLogAppender(final int port, final String logInstance, final String outputDir, final String extension, final int flushInterval) {
		super(logInstance, outputDir, extension, flushInterval);
		this.port = port;
	}

	@Override
	public void prepare() {
		// The running flag makes repeated prepare calls do nothing; it is set only after the sink,
		// the listener and the flush task all exist.
		if (!isRunning()) {
			if (MDSMode.isBES()) {
				this.sink = FileLogWriter.getInstance(this, this.directory);
			} else {
				this.sink = DailyFileLogger.getInstance(this, this.directory, this.fileName + "." + this.extension);
			}
			this.server = new SocketLogListener(this, this.port);
			this.server.start();
			// The flush interval, in milliseconds, serves as both the first delay and the delay
			// between runs, and this target itself is the scheduled job.
			this.flushTask = DelayedJobPool.getDefault2().scheduleWithFixedDelay(this, this.flushInterval, this.flushInterval,
					TimeUnit.MILLISECONDS);
			this.running = true;
		}
	}

	/**
	 * Set the port on which the server will listen.
	 *
	 * @param port
	 *        The port.
	 */
	public void setPort(final int port) {
		// Only the stored value changes; a listener that has already started keeps its port until
		// a later prepare creates a new one.
		this.port = port;
	}

	/**
	 * Get the port on which the server listens.
	 *
	 * @return The port.
	 */
	public int getPort() {
		return this.port;
	}
}
