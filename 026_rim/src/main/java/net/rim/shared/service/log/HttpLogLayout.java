/*
 * Turns access-log events into one text line each for log4j output. format expects the event's
 * message to be an AccessLogRecord and writes the inherited prefix, the upper-cased PIN when the
 * record asks for it, the time of day, the request method, URL and response code, ending with the
 * platform newline. Header and footer strings are fixed once, when the layout is built, and
 * getHeader and getFooter hand them back unchanged.
 */
package net.rim.shared.service.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.spi.LoggingEvent;

/**
 *  Formats access-log <class>LoggingEvent</class> instances as single lines:
 *  optional prefix, PIN, time, request method, URL and response code.
 *
 */
public class HttpLogLayout extends LogLayout
{
    protected String contentType;
    protected String header;
    protected String footer;

    protected Log4jServiceImpl service;


    /**
     * Holds only the time of day with its zone offset, such as "14:05:09 +0100", so a line carries
     * no date.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss Z");

    /**
     *  Create a new HttpLogLayout associated with the 
     *  specified <class>Log4jServiceImpl</class>.
     */
    HttpLogLayout( Log4jServiceImpl service ) {
        super();
        this.contentType = "text/plain";
        this.service = service;
    }

    /**
     *  Creates a new HttpLogLayout that prepends the specified string
     *  before each message, the header and the footer.
     */
    HttpLogLayout( Log4jServiceImpl service, String prefix, String header, String footer ) {
        super();
        // The prefix is joined to header and footer here, once, so the strings returned later
        // already include it.
        if( prefix != null ) {
            this.header = prefix + header;
            this.footer = prefix + footer;
        } else {
            this.header = header;
            this.footer = footer;
        }
        this.service = service;
        this.prefix = prefix;
        this.contentType = "text/plain";
    }


    @Override
    public String format( LoggingEvent e ) {
        // The cast throws ClassCastException for any event whose message is not an
        // AccessLogRecord.
        net.rim.protocol.iplayer.connection.handler.device.http.access.AccessLogRecord rec = 
            (net.rim.protocol.iplayer.connection.handler.device.http.access.AccessLogRecord) e.getMessage ();

        StringBuffer out = new StringBuffer( 100 );

        if( prefix != null ) {
            out.append( prefix );
        }
        // A null or empty PIN is written as "-"; pin "ab12" gives "AB12 [14:05:09 +0100] "GET /x"
        // 200".
        if( rec.logPin ) {
            out
            .append( rec.pin == null || rec.pin.length() == 0 ? "-" : rec.pin .toUpperCase() )
            .append( ' ' );
        }
        out
        .append( '[' )
        .append( timeFormat.format( rec.timestamp ) )
        .append( "] \"" )
        .append( rec.method )
        .append( ' ' )
        .append( rec.url )
        .append( "\" " )
        .append( rec.responseCode )
        .append( NEWLINE );
        return out.toString();
    }

    /**
     *  Log4j initializer.  No-op.
     */
    public void activateOptions() {
        return;
    }

    @Override
    public boolean ignoresThrowable() {
        return false;
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public String getFooter() {
        return footer;
    }

    public String getContentType() {
        return contentType;
    }
}
