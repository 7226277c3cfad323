/*
 * Renders log events as rows of an HTML table. The constructor builds the page head, the column
 * headings and the closing markup once, and formatEvent produces one row per event with its level,
 * time, escaped message and escaped stack trace. The output is not line based, so each row spans
 * several CRLF-terminated lines.
 */
package net.rim.shared.service.log;

import java.util.Date;

import net.rim.utility.formatting.ExceptionFormatter;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * This formatter outputs in HTML
 * 
 */
class HtmlFormat extends MdsLogFormatter {

    private StringBuilder header2;
    private StringBuilder footer;

    HtmlFormat() {
        super();
        /*
         * Header
         */
        this.header = new StringBuilder();
        this.header.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\r\n");
        this.header.append("<html>");
        this.header.append("<head>\r\n");
        this.header.append("<title>MDS_LOGGING</title>\r\n");
        this.header.append("<style type=\"text/css\">\r\n");
        this.header.append("<!--\r\n");
        this.header.append("body, table {font-family: arial,sans-serif; font-size: x-small;}\r\n");
        this.header.append("th {background: #336699; color: #FFFFFF; text-align: left;}\r\n");
        this.header.append("-->\r\n");
        this.header.append("</style>\r\n");
        this.header.append("</head>\r\n");
        this.header.append("<body bgcolor=\"#FFFFFF\" topmargin=\"6\" leftmargin=\"6\">\r\n");
        this.header.append("<hr size=\"1\" noshade>\r\n");
        // The start time is taken when the formatter is constructed, not when the first event is
        // written.
        this.header.append("Log session start time " + new Date() + "<br>" + "\r\n");
        this.header.append("<br>\r\n");
        this.header.append("<table cellspacing=\"0\" cellpadding=\"4\" border=\"1\" bordercolor=\"#224466\" width=\"100%\">\r\n");
        // The four heading cells match, in order, the four cells that formatEvent writes for each
        // row.
        this.header.append("<tr>\r\n");
        this.header.append("<th>Level</th>\r\n");
        this.header.append("<th>Time</th>\r\n");
        this.header.append("<th>Message</th>\r\n");
        this.header.append("<th>StackTrace</th>\r\n");
        this.header.append("</tr>\r\n");
        
        /*
         * Footer
         */
        this.separator = new StringBuilder();
        // The closing markup goes into the inherited separator field; it ends the table and the
        // document opened by the header.
        this.separator.append("</table>\r\n");
        this.separator.append("<br>\r\n");
        this.separator.append("</body></html>");
    }

    @Override
    public String getType() {
        return LogFormat.FORMAT_HTML;
    }

    @Override
    public boolean isLineBased() {
        return false;
    }

    @Override
    public StringBuilder formatEvent(LogEvent event) {
        StringBuilder buf = new StringBuilder(LogFormat.DEFAULT_BUFFER_SIZE);
        buf.append("<tr>\r\n");
        // Level name and timestamp are inserted as they are, while the message and stack trace
        // below are HTML-escaped.
        buf.append("<td>" + event.levelName() + "</td>" + "\r\n");
        buf.append("<td>" + event.timestamp.toString() + "</td>" + "\r\n");
        // String.valueOf turns a null message into the text "null" rather than failing.
        buf.append("<td>" + StringEscapeUtils.escapeHtml(String.valueOf(event.message)) + "</td>" + "\r\n");
        // Events without a throwable get a single space, so the stack trace cell is still written.
        String stackStr = (event.throwable == null) ? " " : ExceptionFormatter
                .stackTraceToString(event.throwable);
        buf.append("<td>" + StringEscapeUtils.escapeHtml(stackStr) + "</td>" + "\r\n");
        buf.append("</tr>\r\n");
        return buf;
    }

    public void setHeader(StringBuilder header2) {
        this.header2 = header2;
    }

    /**
     * Returns only what setHeader stored, which is null until it is called; the markup built in
     * the constructor sits in the inherited header field.
     */
    public StringBuilder getHeader() {
        return header2;
    }

    public void setFooter(StringBuilder footer) {
        this.footer = footer;
    }

    public StringBuilder getFooter() {
        return footer;
    }
}
