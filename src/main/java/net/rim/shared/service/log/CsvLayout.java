/*
 * Formats each log4j event whose message is an AccessEvent as one comma-separated line: an
 * optional prefix, a "yyyy-MM-dd HH:mm:ss" timestamp, then device id, user id, method and client
 * version. The constructors fix the content type and the header and footer that log4j writes
 * around the lines.
 */
package net.rim.shared.service.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.spi.LoggingEvent;

public class CsvLayout extends LogLayout {

    protected String contentType;
    protected String header;
    protected String footer;
	protected Log4jServiceImpl service;
	
	    /**
	     * One formatter per layout instance, handed to AccessEvent.formatTimestamp for every line.
	     */
	    private final DateFormat dateFormat = new SimpleDateFormat(
	        "yyyy-MM-dd HH:mm:ss");

    CsvLayout(Log4jServiceImpl lls) {
        super();
        contentType = "text/plain";
        service = lls;
    }

    /**
     * A non-null prefix is put in front of the header and the footer as well as every line, so
     * prefix "p" and header "H" give the header "pH".
     */
    CsvLayout(Log4jServiceImpl lls, String prefix, String header, String footer) {
        super();
        if (prefix != null) {
	        this.header = prefix + header;
	        this.footer = prefix + footer;
        } else {
	        this.header = header;
	        this.footer = footer;
        }
        service = lls;
        this.prefix = prefix;
        contentType = "text/plain";
    }

    /**
    * Formats the logging event
    */
	@Override
	public String format(LoggingEvent event) {
	    StringBuilder buf = new StringBuilder();

        // Precondition: the event message must be an AccessEvent, or the cast throws
        // ClassCastException.
        AccessEvent accessEvent = (AccessEvent)event.getMessage();
        
        if (prefix != null)
        	buf.append(prefix);
        
        buf.append(accessEvent.formatTimestamp(dateFormat));

        buf.append(",");
        buf.append(accessEvent.getDeviceId());
        buf.append(",");
        buf.append(accessEvent.getUserId());
        buf.append(",");
        buf.append(accessEvent.getMethod());
        buf.append(",");
        buf.append(accessEvent.getClientVersion());
        buf.append(NEWLINE);

	    return buf.toString();
	}

    /**
    * This layout doesn't ignore exceptions.
    */
	@Override
	public boolean ignoresThrowable() {
	    // Returning false tells log4j appenders that this layout handles the throwable, so they do
	    // not write the stack trace themselves, and format writes none either.
	    return false;
	}

	@Override
    public void activateOptions() {

	}

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public String getFooter() {
        return footer;
    }

    @Override
    public String getContentType() {
        return contentType;
    }
}
