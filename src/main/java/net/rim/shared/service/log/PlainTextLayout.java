/*
 * Log4j layout that renders each event as MDS-style plain text: optional prefix, timestamp, an id
 * from the service's formatId of the event hash, the MDS name and the padded level, then the
 * message inside angle brackets. A message with \r\n breaks is split so each line repeats the
 * whole prefix. The date format and MDS name are static and shared by all instances, XmlLayout
 * included.
 */
package net.rim.shared.service.log;

import java.text.SimpleDateFormat;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSType;

import org.apache.log4j.spi.LoggingEvent;

public class PlainTextLayout extends LogLayout {

	protected String contentType;
	protected String header;
	protected String footer;
	protected static SimpleDateFormat dateFormat;
	protected static String mdsName;
	Log4jServiceImpl service;
	
    static {
        // initialize the values used when formatting a log
        if (mdsName == null) {
            // Worked out once per class load: type and application name joined by "_", the type
            // alone, or "MDS" when no type is known.
            String type = null;
            // guard against a missing MDS type
            if (MDSType.getType() != null ) {
                type = MDSType.getType().toString();
            }
            // set the mds name
            if (IPProxyServiceApplication.getMDSName() != null && type != null) {
                mdsName = type + "_" + IPProxyServiceApplication.getMDSName();
            } else if (type != null) {
                mdsName = type;
            } else {
                mdsName = "MDS";
            }
        }

        // Date, time to milliseconds and time zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
	}
	
    /**
     * Leaves header and footer null.
     */
    PlainTextLayout(Log4jServiceImpl service, String prefix) {
    	this.contentType = "text/plain";
        this.service = service; 
        this.prefix = prefix;
    }
	
    PlainTextLayout(Log4jServiceImpl service, String prefix, String header, String footer){
    	// The prefix is put before both header and footer; with a null prefix they are used as
    	// given.
    	if (prefix != null) {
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
    public String format(LoggingEvent event) {
        // Trimming first means \r\n cannot sit at index 0, so eol > 0 is false only when the
        // message has no break.
        String msg = event.getMessage().toString().trim();

		StringBuilder buffer = new StringBuilder(256);

		if (prefix != null) {
			buffer.append(prefix);
		}
		buffer.append("<").append(dateFormat.format(event.timeStamp));
		buffer.append(">:[").append(service.formatId(event.hashCode()));
		buffer.append("]:<").append(mdsName).append(">:");
		// Pads the level to five characters, e.g. "INFO" becomes "INFO ".
		buffer.append("<").append(String.format("%-5s", event.getLevel().toString()));
		buffer.append(">:<");

		StringBuilder temp = new StringBuilder(256);
		// need to look for newline and append the rest of the buffer
		int eol = msg.indexOf("\r\n");
		int bol = 0;
		if (eol > 0) {
			int i = 0;
			// Example "a\r\nb": eol is 1, so prefix plus "a" is written; bol becomes 2, no further
			// break, and ">" ends that line; then prefix plus "b" is written, and trim drops the
			// '\n' left at bol.
			while (eol > 0) {
				// add a prefix and the line of text.
				temp.append(buffer).append(msg.substring(bol, eol).trim());
				bol = eol + 1;
				++i;
				if (bol >= msg.length())
					break; // OK to break here, we have nothing to look for.
				eol = msg.indexOf("\r\n", bol);
				temp.append(">").append(LINE_SEP);
			}
			if (bol < msg.length()) {
				temp.append(buffer).append(msg.substring(bol).trim());
				temp.append(">").append(LINE_SEP);
			}
		} else {
			temp.append(buffer);
			temp.append(msg);
			temp.append(">").append(LINE_SEP);
		}

		return temp.toString();
    }
        
    @Override
    public boolean ignoresThrowable() {
        // Returning false tells log4j appenders not to write the event's throwable themselves.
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
