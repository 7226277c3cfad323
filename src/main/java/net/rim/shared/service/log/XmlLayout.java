/*
 * Log4j layout that writes each event as a logmessage element holding level, timestamp and the
 * escaped message, framed by an XML declaration with an opening mdslog header and a closing mdslog
 * footer. It reuses PlainTextLayout's static date format.
 */
package net.rim.shared.service.log;

import org.apache.log4j.helpers.Transform;
import org.apache.log4j.spi.LoggingEvent;

public class XmlLayout extends PlainTextLayout {

    XmlLayout(Log4jServiceImpl service) {
    	// The two-argument parent constructor leaves header and footer null, so they are set here.
    	super(service, null);
    	
    	StringBuilder buffer = new StringBuilder();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(LINE_SEP);
		buffer.append("<mdslog>").append(LINE_SEP);
    	this.header = buffer.toString();
		this.footer = "</mdslog>" + LINE_SEP;
		this.contentType = "xml";
    }
    
    @Override
    public String format(LoggingEvent event) {
        String msg = event.getMessage().toString().trim();

		StringBuilder buffer = new StringBuilder(256);
		buffer.append("<logmessage>").append(LINE_SEP);
		buffer.append("    ").append("<level>");
		buffer.append(event.getLevel().toString());
		buffer.append("</level>").append(LINE_SEP);
		buffer.append("    ").append("<timestamp>");
		buffer.append(dateFormat.format(event.timeStamp));
		buffer.append("</timestamp>").append(LINE_SEP);
		buffer.append("    ").append("<message>");
		// Escapes markup characters so angle brackets in the message text are not read as tags.
		buffer.append(Transform.escapeTags(msg));
		buffer.append("</message>").append(LINE_SEP);
		buffer.append("    ").append("<stackTrace>");
		buffer.append("</stackTrace>").append(LINE_SEP);

		buffer.append("</logmessage>").append(LINE_SEP);
		return buffer.toString();
    }
}
