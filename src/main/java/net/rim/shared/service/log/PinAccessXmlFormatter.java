package net.rim.shared.service.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.spi.LoggingEvent;

/**
 * This formatter simply writes out an XML entry with the date, time, pin and event associated with the supplied AccessEvent.
 */
public class PinAccessXmlFormatter extends LogLayout {

    protected String contentType;

    protected String header;
    protected String footer;

    protected Log4jServiceImpl service;

    /**
     * Per-instance formats, both in the default time zone: date as yyyyMMdd, time as HH:mm:ss.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Constructs a new <code>PinAccessXmlFormatter</code> without header
     * and footer text.
     * @param ls the <code>Log4jServiceImpl</code> that will provide events for formatting.
     */
    PinAccessXmlFormatter(Log4jServiceImpl ls) {
        // This form leaves prefix, header and footer null, so getHeader and getFooter return null.
        super();
        this.contentType = "application/xml";
        this.service = ls;
    }

    /**
     * Constructs a new <code>PinAccessXmlFormatter</code> with the specified
     * prefix, header and footer text.
     */
    PinAccessXmlFormatter(Log4jServiceImpl ls, String pr, String hr, String fr) {
        super();
        // A non-null prefix is put in front of the header, the footer and every entry.
        if (pr != null) {
            header = pr + hr;
            footer = pr + fr;
        } else {
            header = hr;
            footer = fr;
        }
        this.service = ls;
        this.prefix = pr;
        this.contentType = "application/xml";
    }

    /**
     * Provides the formatted text for the new entry
     * @param le the event to be formatted
     * @return the formatted text string
     */
    @Override
    public String format(LoggingEvent le) {

        // Only events whose message is an AccessEvent can be formatted. Any other message type
        // throws ClassCastException.
        AccessEvent evt = (AccessEvent)le.getMessage();
        StringBuilder buf = new StringBuilder();

        // add the prefix
        if (this.prefix != null) {
            buf.append(this.prefix);
        }

        buf.append("<pinaccess");
        buf.append(evt.getMethod());

        buf.append(" pin=\"");
        // Upper case, or "-" when the event was built with a null device id. The login is "-"
        // until a user id is set.
        buf.append(evt.getDeviceId());

        buf.append("\" login=\"");
        buf.append(evt.getUserId());
        buf.append("\" event=\"");
        buf.append(evt.getMethod());

        buf.append("\" ms=\"");
        // Epoch milliseconds, which do not depend on the time zone, unlike the date and time
        // fields.
        buf.append(Long.toString(evt.getTimestamp().getTime()));

        buf.append("\" date=\"");
        buf.append(evt.formatTimestamp(dateFormat));

        buf.append("\" time=\"");
        buf.append(evt.formatTimestamp(timeFormat));

        buf.append("\" clientVersion=\"");
        // Shows 0 when setClientVersion was never called.
        buf.append(Integer.toString(evt.getClientVersion()));

        buf.append("\"/>");
        buf.append(NEWLINE);
        return buf.toString();
    }

    /**
     * @return false.
     */
    @Override
    public boolean ignoresThrowable() {
        return false;
    }

    /**
     * Does nothing.
     */
    public void activateOptions() {
    }

    /**
     * Gets the header text.
     * @return the header text.
     */
    @Override
    public String getHeader() {
        return header;
    }

    /**
     * Gets the footer text.
     * @return the footer text.
     */
    @Override
    public String getFooter() {
        return footer;
    }

    /**
     * Gets the ContentType attached to this layout.
     * @return a <code>String</code> suitable for use as an HTTP content-type.
     */
    public String getContentType() {
        return contentType;
    }
}
