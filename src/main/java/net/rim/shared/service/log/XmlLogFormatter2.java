package net.rim.shared.service.log;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Implementation of the Logger LayoutAdaptor that returns a formatted legacy event XML doc
 */
 public class XmlLogFormatter2 extends PlainTextFormatter {	

	/**
     * Constructs a new <code>XmlLogFormatter2</code> with the XML declaration
     * and mdslog element as header and footer text.
     */
    XmlLogFormatter2(Log4jServiceImpl ls) {
    	// No prefix. The header is the XML declaration plus the opening mdslog element, and the
    	// footer is the closing element.
    	super(ls, null);
    	StringBuilder temp = new StringBuilder();
    	temp.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(LINE_SEP);
    	temp.append("<mdslog>").append(LINE_SEP);
        header = temp.toString();
        temp.setLength(0);
        temp.append("</mdslog>").append(LINE_SEP);
        footer = temp.toString();
        this.contentType = "xml";
    }


    /**
     * Provides the formatted text for the new entry
     * @param le the event to be formatted
     * @return the formatted text string
     */
    @Override
    public String format(LoggingEvent le) {

        // The message is trimmed. The timestamp uses the date format shared with
        // PlainTextFormatter.
        String m = le.getMessage().toString().trim();
        StringBuilder ev = new StringBuilder(256);
        //the following code affects the indent and newline
        ev.append("<logmessage>").append(LINE_SEP);
        ev.append("    ").append("<level>");
        ev.append(le.getLevel().toString());
        ev.append("</level>").append(LINE_SEP);
        ev.append("    ").append("<timestamp>");
        ev.append(dateFormat.format(le.timeStamp));
        ev.append("</timestamp>").append(LINE_SEP);
        ev.append("    ").append("<message>");
        ev.append(StringEscapeUtils.escapeXml(m));
        ev.append("</message>").append(LINE_SEP);
        // stackTrace is always written empty.
        ev.append("    ").append("<stackTrace>");
        ev.append("</stackTrace>").append(LINE_SEP);
        ev.append("</logmessage>").append(LINE_SEP);
        return ev.toString();
    }

}
