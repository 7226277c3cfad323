package net.rim.shared.service.log;

import java.text.SimpleDateFormat;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSType;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Implementation of the Logger LayoutAdaptor that returns plain text lines
 * for each event, repeating the line prefix for each line of a multi-line message.
 */
public class PlainTextFormatter extends LogLayout {

    protected String contentType;

    protected String header;
    protected String footer;
    protected static SimpleDateFormat dateFormat = null;
    /**
     * Set once when the class loads. mdsName is "<type>_<name>", the type alone, or "MDS". The
     * date format is shared with XmlLogFormatter2.
     */
    protected static String mdsName = null;

    Log4jServiceImpl service;

    static{
        if(mdsName==null) {
            //convert the MDSType to string value
            String mdsType = null;
            if (MDSType.getType() != null)
                mdsType = MDSType.getType().toString();

            if(IPProxyServiceApplication.getMDSName()!=null && mdsType!=null)
               mdsName = mdsType+"_"+IPProxyServiceApplication.getMDSName();
            else if(mdsType!=null)
                mdsName = mdsType;
            else mdsName = "MDS";
        }
        //the date format is: <yyyy-MM-dd HH:mm:ss.SSS z>
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
    }

    /**
     * Constructs a new <code>PlainTextFormatter</code> without header
     * and footer text.
     * @param ls the <code>Log4jServiceImpl</code> that will provide events for formatting.
     */
    PlainTextFormatter(Log4jServiceImpl ls, String pr) {
        // This form leaves header and footer null.
        this.contentType = "text/plain";
        this.service = ls;
        this.prefix = pr;
    }

    /**
     * Constructs a new <code>PlainTextFormatter</code> with the specified
     * prefix, header and footer text.
     */
    PlainTextFormatter(Log4jServiceImpl ls, String pr, String hr, String fr) {
        super();
        if (pr != null) {
            header = pr + hr;
            footer = pr + fr;
        } else {
            header = hr;
            footer = fr;
        }
        this.service = ls;
        this.prefix = pr;
        this.contentType = "text/plain";
    }

    /**
     * Provides the formatted text for the new entry
     * @param le the event to be formatted
     * @return the formatted text string
     */
    @Override
    public String format(LoggingEvent le) {
        // Trimming drops leading and trailing line breaks, so a trailing CRLF adds no empty line.
        String m = le.getMessage().toString().trim();
        StringBuilder ev = new StringBuilder(256);
        if (this.prefix != null) {
            ev.append(this.prefix);
        }

        // ev holds "<date>:[id]:<mdsName>:<level padded to 5, e.g. "INFO ">:<". The prefix sits
        // inside ev, so it repeats on every output line. The id comes from the service, keyed by
        // the event's hash code.
        ev.append("<").append(dateFormat.format(le.timeStamp));
        //separate them by ":"
        ev.append(">:[");
        //the message ID
        ev.append(this.service.getMessageId(le.hashCode())).append("]:<").append(
        //the MDS name describes the application
               mdsName).append(">:<");
        //the level of the event
        ev.append(String.format("%-5s",le.getLevel().toString()));
        ev.append(">:<");

        //the following code affects the indent and newline
        StringBuilder body = new StringBuilder(256);
        // Example: "a\r\nb" gives prefix+"a>" and prefix+"b>", each ending in LINE_SEP.
        int newlineIndex = m.indexOf("\r\n");
        int searchStart = 0;
        int newStart = 0;
        if (newlineIndex > 0) {
            int line = 0;
            while (newlineIndex > 0) {
                body.append(ev).append(m.substring(newStart, newlineIndex).trim());
                searchStart = newlineIndex + 1;
                newStart = searchStart;

                if (newStart >= m.length())
                       break;

                newlineIndex = m.indexOf("\r\n", searchStart);
                body.append(">").append(LINE_SEP);
                line++;
            }

            // Writes the last line, which has no CRLF after it once the message is trimmed.
            if (newStart < m.length()) {
                body.append(ev).append(m.substring(newStart).trim());
                body.append(">").append(LINE_SEP);
            }
        }
        else {
            // Messages without CRLF, including those with bare '\n' breaks, stay one entry.
            body.append(ev).append(m);
            body.append(">").append(LINE_SEP);
        }
        return body.toString();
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
