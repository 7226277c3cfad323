/*
 * Log4j layout that expects each event's message to be a LogMessage and writes it as one
 * self-closing pinaccess element with device id, login, method, milliseconds, date, time and
 * client version. Date and time come from per-instance formats, and header, footer and prefix are
 * only set by the four-argument constructor.
 */
package net.rim.shared.service.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.helpers.Transform;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Formats PIN access log messages as XML.
 */
public class XmlPinAccessLayout extends LogLayout {
    protected String contentType;   
    protected String header;
    protected String footer;
    protected Log4jServiceImpl service;
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;       
    
    /**
     * Leaves header, footer and prefix unset.
     */
    XmlPinAccessLayout(Log4jServiceImpl service){
    	this.dateFormat = new SimpleDateFormat("yyyyMMdd");
    	this.timeFormat = new SimpleDateFormat("HH:mm:ss");
        this.contentType = "application/xml";
        this.service = service; 
    }  
    
    XmlPinAccessLayout(Log4jServiceImpl service, String prefix, String header, String footer){
    	this.dateFormat = new SimpleDateFormat("yyyyMMdd");
    	this.timeFormat = new SimpleDateFormat("HH:mm:ss");
    	// Example: prefix "P" with header "H" gives "PH"; a null prefix leaves both as given.
    	if (prefix != null) {
        	this.header = prefix + header;
        	this.footer = prefix + footer;
    	} else {
        	this.header = header;
        	this.footer = footer;    		
    	}
        this.service = service; 
        this.prefix = prefix;
        this.contentType = "application/xml";
    }     
   
    
    @Override
    public String format(LoggingEvent event) {
    	
    	// Throws ClassCastException when the message is not a LogMessage.
    	LogMessage msg = (LogMessage)event.getMessage();

    	StringBuffer buffer = new StringBuffer();
    	if (prefix != null) {
    		buffer.append(prefix);
    	}
    	buffer.append("<pinaccess");
    	buffer.append(msg.getMethod());
    	buffer.append(" pin=\"");
    	// Device and user ids are escaped; method and numbers are written as they are.
    	buffer.append(Transform.escapeTags(msg.getDeviceId()));
    	buffer.append("\" login=\"");
    	buffer.append(Transform.escapeTags(msg.getUserId()));
    	buffer.append("\" event=\"");
    	buffer.append(msg.getMethod());
    	buffer.append("\" ms=\"");
    	// Milliseconds since the epoch of the LogMessage's creation, not the log4j event's own
    	// time stamp.
    	buffer.append(Long.toString(msg.getTimestamp().getTime()));
    	buffer.append("\" date=\"");
    	// Eight-digit yyyyMMdd date, then HH:mm:ss time, both from the same creation time.
    	buffer.append(msg.formatTimestamp(this.dateFormat));
    	buffer.append("\" time=\"");
    	buffer.append(msg.formatTimestamp(this.timeFormat));
    	buffer.append("\" clientVersion=\"");
    	buffer.append(Integer.toString(msg.getClientVersion()));
    	buffer.append("\"/>");
    	// Ends each record with the NEWLINE constant, so every access takes one line.
    	buffer.append(NEWLINE);
    	
    	return buffer.toString();
    }
        
    @Override
    public boolean ignoresThrowable() {
        return false;
    }
    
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
    
    public String getContentType() {
        return this.contentType;
    }  
}
