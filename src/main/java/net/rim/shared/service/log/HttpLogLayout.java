/*
 * Renders each log4j event whose message is an AccessRecord as one text line. The line holds the
 * optional prefix, then the PIN when PIN logging is on, the bracketed time, the quoted method and
 * URL, and finally the status code. The four-argument constructor prepends the prefix to the
 * header and footer that log4j asks for through getHeader and getFooter. The two-argument one
 * leaves both null.
 */
package net.rim.shared.service.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.spi.LoggingEvent;

import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessRecord;

/**
 * Lays out HTTP access records as single lines of text.
 */
public class HttpLogLayout extends LogLayout {

	protected String					contentType;

	protected String					header;

	protected String					footer;

	protected Log4jServiceImpl			service;

    /**
     * Time of day with zone offset only, for example 14:05:09 +0000; the date is not part of the
     * line.
     */
    private final DateFormat            timeFormat = new SimpleDateFormat("HH:mm:ss Z"); 

	HttpLogLayout(Log4jServiceImpl service) {

		super();
		contentType = "text/plain";
		this.service = service;
	}

	/**
	 * Constructs a layout whose header and footer carry the given prefix, if any.
	 */
	HttpLogLayout(Log4jServiceImpl service, String prefix, String header, String footer) {

		super();
		if (prefix != null) {
			this.header = prefix + header;
			this.footer = prefix + footer;
		}
		else {
			this.header = header;
			this.footer = footer;
		}
		this.service = service;
		this.prefix = prefix;
		contentType = "text/plain";
	}

	/** {@inheritDoc} */
	public String format(LoggingEvent event) {

	    // The cast throws ClassCastException if an event carries any other message type.
	    final AccessRecord message = (AccessRecord) event.getMessage();
        final StringBuilder buffer = new StringBuilder(100);
	    if (prefix != null) buffer.append(prefix);
	    if (message.pinEnabled) {
	        // A missing or empty PIN prints as a dash so the field count stays fixed; a PIN such
	        // as 2a3b prints upper-cased as 2A3B.
	        if (message.pin == null || message.pin.length() == 0) {
	            buffer.append("-"); //$NON-NLS-1$
	        }
	        else {
	            buffer.append(message.pin.toUpperCase());
	        }
	        buffer.append(' ');
	    }
	    buffer.append('[');
        buffer.append(timeFormat.format(message.time));
        buffer.append("] \""); //$NON-NLS-1$
        buffer.append(message.method);
        buffer.append(' ');
        buffer.append(message.url);
        buffer.append("\" ");
        buffer.append(message.statusCode);
        buffer.append(NEWLINE);
        return buffer.toString();
    }

	/** {@inheritDoc} */
	public boolean ignoresThrowable() {

		return false;
	}

	/**
	 * This layout has no options to activate.
	 */
	public void activateOptions() {

	}

	public String getHeader() {

		return header;
	}

	public String getFooter() {

		return footer;
	}

	public String getContentType() {

		return contentType;
	}
}
