/*
 * Renders log4j events as rows of an HTML table. The constructor builds the page head and the
 * table header once, and stores them with the footer and the text/html content type in fields
 * inherited from PlainTextFormatter. format then produces one row per event. The header leaves the
 * table open and the footer closes it, so the rows from format belong between the two.
 */
package net.rim.shared.service.log;

import java.util.Date;

import org.apache.log4j.helpers.Transform;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Simple HTML formatter. Outputs a HTML table whose header declares 4 columns; level, time, message, and stack trace.
 */
public class HtmlLayout extends PlainTextFormatter {
	HtmlLayout(final Log4jServiceImpl service) {
		super(service, null);
		// The header text is fixed here, so the session start time records when this layout was
		// constructed, not when any later output begins.
		final StringBuilder sb = new StringBuilder();
		// Build header
		sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">")
				.append(PlainTextFormatter.LINE_SEP);
		sb.append("<html>");
		sb.append("<head>").append(PlainTextFormatter.LINE_SEP);
		sb.append("<title>MDS_LOGGING</title>").append(PlainTextFormatter.LINE_SEP);
		sb.append("<style type=\"text/css\">").append(PlainTextFormatter.LINE_SEP);
		sb.append("<!--").append(PlainTextFormatter.LINE_SEP);
		sb.append("body, table {font-family: arial,sans-serif; font-size: x-small;}").append(PlainTextFormatter.LINE_SEP);
		sb.append("th {background: #336699; color: #FFFFFF; text-align: left;}").append(PlainTextFormatter.LINE_SEP);
		sb.append("-->").append(PlainTextFormatter.LINE_SEP);
		sb.append("</style>").append(PlainTextFormatter.LINE_SEP);
		sb.append("</head>").append(PlainTextFormatter.LINE_SEP);
		sb.append("<body bgcolor=\"#FFFFFF\" topmargin=\"6\" leftmargin=\"6\">").append(PlainTextFormatter.LINE_SEP);
		sb.append("<hr size=\"1\" noshade>").append(PlainTextFormatter.LINE_SEP);
		sb.append("Log session start time " + new Date() + "<br>").append(PlainTextFormatter.LINE_SEP);
        sb.append("<br>").append(PlainTextFormatter.LINE_SEP);
        // The four th cells set the column order (level, time, message, stack trace), and format
        // must write its td cells in the same order.
        sb.append("<table cellspacing=\"0\" cellpadding=\"4\" border=\"1\" bordercolor=\"#224466\" width=\"100%\">").append(PlainTextFormatter.LINE_SEP);
        sb.append("    ").append("<tr>").append(PlainTextFormatter.LINE_SEP);
        sb.append("        ").append("<th>Level</th>").append(PlainTextFormatter.LINE_SEP);
        sb.append("        ").append("<th>Time</th>").append(PlainTextFormatter.LINE_SEP);
        sb.append("        ").append("<th>Message</th>").append(PlainTextFormatter.LINE_SEP);
        sb.append("        ").append("<th>StackTrace</th>").append(PlainTextFormatter.LINE_SEP);
        sb.append("    ").append("</tr>").append(PlainTextFormatter.LINE_SEP);

		// Build footer
		final StringBuilder sb2 = new StringBuilder();
        // The footer is built separately so that the table stays open while rows are added; it
        // closes the table, the body and the document.
        sb2.append("</table>").append(PlainTextFormatter.LINE_SEP);
        sb2.append("<br>").append(PlainTextFormatter.LINE_SEP);
		sb2.append("</body></html>");
		// These fields are inherited from PlainTextFormatter and replace whatever its constructor
		// set.
		this.header = sb.toString();
		this.footer = sb2.toString();
		this.contentType = "text/html";
	}

	/**
	 * Each event becomes one tr with four td cells in header order. The time cell formats the
	 * event's millisecond timestamp with the inherited dateFormat. The message is trimmed before
	 * it is escaped, so leading and trailing whitespace is lost.
	 */
	@Override
    public String format(final LoggingEvent event) {
        // Escape markup so message text cannot inject HTML into the log page.
        final String msg = Transform.escapeTags(event.getMessage().toString().trim());

        final StringBuilder sb = new StringBuilder(256);
        sb.append("    ").append("<tr>").append(PlainTextFormatter.LINE_SEP);
        sb.append("        ").append("<td>").append(event.getLevel().toString()).append("</td>").append(PlainTextFormatter.LINE_SEP);
        sb.append("        ").append("<td>").append(this.dateFormat.format(event.timeStamp));
        sb.append("</td>").append(PlainTextFormatter.LINE_SEP);
        sb.append("        ").append("<td>").append(msg).append("</td>").append(PlainTextFormatter.LINE_SEP);
        // The fourth cell is always written, so every row keeps four cells. With no throwable it
        // stays empty. Otherwise each trace line is escaped and followed by br; for example, a
        // two-line trace gives line1<br>line2<br>.
        sb.append("        ").append("<td>");
        final String[] trace = event.getThrowableStrRep();
        if (trace != null) {
            for (final String line : trace) {
                sb.append(Transform.escapeTags(line)).append("<br>");
            }
        }
        sb.append("</td>").append(PlainTextFormatter.LINE_SEP);
        sb.append("    ").append("</tr>").append(PlainTextFormatter.LINE_SEP);

        return sb.toString();
    }
}
