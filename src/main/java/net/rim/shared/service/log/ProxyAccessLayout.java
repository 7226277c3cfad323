/*
 * Formats each event as one space-separated text line; the event's message must be an
 * AccessRecord. The line holds a timestamp in seconds with milliseconds, the duration, the pin,
 * the status, the size, the method, the URL, the connection type with the proxy, and the content
 * type. The header and footer are fixed at construction, and the optional label is put in front of
 * both and of every line.
 */
package net.rim.shared.service.log;

import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessRecord;

import org.apache.log4j.spi.LoggingEvent;

public class ProxyAccessLayout extends LogLayout {
	protected String contentType = "text/plain";
	protected Log4jServiceImpl service;
	protected String header;
	protected String footer;

	/**
	 * This constructor leaves the header, footer and prefix null.
	 */
	ProxyAccessLayout(final Log4jServiceImpl loggingService) {
		super();
		this.service = loggingService;
	}

	/**
	 * @param loggingService
	 *        Log4jServiceImpl
	 * @param logLabel
	 *        String prefixed to every line, may be null
	 * @param header
	 *        String
	 * @param footer
	 *        String
	 */

	ProxyAccessLayout(final Log4jServiceImpl loggingService, final String logLabel, final String header, final String footer) {
		super();
		if (logLabel != null) {
			this.header = logLabel + header;
			this.footer = logLabel + footer;
		} else {
			this.header = header;
			this.footer = footer;
		}
		this.service = loggingService;
		this.prefix = logLabel;
	}

	@Override
	public String format(final LoggingEvent event) {
		// Any other message type causes a ClassCastException here.
		final AccessRecord record = (AccessRecord)event.getMessage();
		String connectionType = "DIRECT";
		String proxy = record.proxy;
		// A null proxy means a direct connection, written as DIRECT/0.0.0.0.
		if (proxy != null) {
			connectionType = "PROXY";
		} else {
			proxy = "0.0.0.0";
		}
		String type = record.contentType;
		if (type == null) {
			type = "-";
		}

		// format line like: timestamp elapsedMs pin TCP_MISS/statusCode responseSize method URL " - " connectionType/proxy type
		final StringBuilder result = new StringBuilder(100);

		if (this.prefix != null) {
			result.append(this.prefix);
		}

		// Splits the epoch milliseconds into whole seconds and a remainder padded to three digits:
		// 12005 gives ts 12 and "5", which prints as "12.005".
		final long time = record.time.getTime();
		final long ts = time/1000;

		final String smallMS = String.valueOf(time - (ts * 1000));
		final StringBuilder ms = new StringBuilder(smallMS);

		while (ms.length() < 3) {
			ms.insert(0, '0');
		}
		result.append(ts);
		result.append(".");
		result.append(ms.toString());
		result.append(' ');

		// Right-aligns the duration in six characters (42 becomes "    42"); longer values are
		// written in full.
		final StringBuilder duration = new StringBuilder(String.valueOf(record.durationMs));
		while (duration.length() < 6) {
			duration.insert(0, ' ');
		}
		result.append(duration.toString());
		result.append(' ');

		// A dash stands in when the pin is disabled, null or empty; otherwise the pin is
		// upper-cased.
		if (!record.pinEnabled || ((record.pin == null) || (record.pin.length() == 0))) {
			result.append("-");
		} else {
			result.append(record.pin.toUpperCase());
		}
		result.append(' ');

		result.append("TCP_MISS/");
		result.append(record.statusCode);
		result.append(' ');
		result.append(record.responseSize);
		result.append(' ');
		result.append(record.method);
		result.append(' ');
		result.append(record.url);
		result.append(" - ");
		result.append(connectionType);
		result.append("/");
		result.append(proxy);
		result.append(' ');
		result.append(type);
		result.append(this.NEWLINE);

		return result.toString();
	}

	/**
	 * Returning false tells log4j appenders not to add the event's stack trace after the line, and
	 * format writes none either.
	 */
	@Override
	public boolean ignoresThrowable() {
		return false;
	}

	@Override
	public void activateOptions() {
	}

	@Override
	public String getHeader() {
		return this.header;
	}

	@Override
	public String getFooter() {
		return this.footer;
	}

	@Override
	public String getContentType() {
		return this.contentType;
	}
}
