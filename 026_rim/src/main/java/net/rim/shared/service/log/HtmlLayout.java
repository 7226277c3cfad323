/*
 * Renders log4j events as rows of an HTML table. The constructor builds, once, the document head,
 * a session start line and the table's column header row, and stores them with the closing markup
 * in the inherited header and footer fields that frame the rows. format then emits one table row
 * per event, with cells for level, time, message and stack trace.
 */
package net.rim.shared.service.log;

import java.util.Date;

import org.apache.log4j.helpers.Transform;
import org.apache.log4j.spi.LoggingEvent;

public class HtmlLayout
  extends PlainTextLayout
{
  HtmlLayout(Log4jServiceImpl service)
  {
    // The header, footer and content type set by the superclass constructor are all replaced
    // further down in this constructor.
    super(service, null);
    StringBuilder headerTemp = new StringBuilder();
    headerTemp.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">").append(LINE_SEP);
    
    headerTemp.append("<html>");
    headerTemp.append("<head>").append(LINE_SEP);
    headerTemp.append("<title>MDS_LOGGING</title>").append(LINE_SEP);
    headerTemp.append("<style type=\"text/css\">").append(LINE_SEP);
    headerTemp.append("<!--").append(LINE_SEP);
    headerTemp.append("body, table {font-family: arial,sans-serif; font-size: x-small;}").append(LINE_SEP);
    headerTemp.append("th {background: #336699; color: #FFFFFF; text-align: left;}").append(LINE_SEP);
    
    headerTemp.append("-->").append(LINE_SEP);
    headerTemp.append("</style>").append(LINE_SEP);
    headerTemp.append("</head>").append(LINE_SEP);
    headerTemp.append("<body bgcolor=\"#FFFFFF\" topmargin=\"6\" leftmargin=\"6\">").append(LINE_SEP);
    headerTemp.append("<hr size=\"1\" noshade>").append(LINE_SEP);
    // The start time is taken when the layout is constructed, not when the first event arrives,
    // and is written in Date.toString's default form.
    headerTemp.append(new StringBuilder().append("Log session start time ").append(new Date()).append("<br>").toString()).append(LINE_SEP);
    headerTemp.append("<br>").append(LINE_SEP);
    headerTemp.append("<table cellspacing=\"0\" cellpadding=\"4\" border=\"1\" bordercolor=\"#224466\" width=\"100%\">").append(LINE_SEP);
    
    headerTemp.append("    ").append("<tr>").append(LINE_SEP);
    headerTemp.append("        ").append("<th>Level</th>").append(LINE_SEP);
    headerTemp.append("        ").append("<th>Time</th>").append(LINE_SEP);
    headerTemp.append("        ").append("<th>Message</th>").append(LINE_SEP);
    headerTemp.append("        ").append("<th>StackTrace</th>").append(LINE_SEP);
    headerTemp.append("    ").append("</tr>").append(LINE_SEP);
    
    StringBuilder footerTemp = new StringBuilder();
    footerTemp.append("</table>").append(LINE_SEP);
    footerTemp.append("<br>").append(LINE_SEP);
    footerTemp.append("</body></html>");
    
    header = headerTemp.toString();
    footer = footerTemp.toString();
    
    contentType = "text/html";
  }
  
  @Override
  public String format(LoggingEvent event)
  {
    String msg = event.getMessage().toString().trim();
    StringBuilder output = new StringBuilder(256);
    output.append("    ").append("<tr>").append(LINE_SEP);
    output.append("        ").append("<td>").append(event.getLevel().toString()).append("</td>").append(LINE_SEP);
    
    // event.timeStamp is epoch milliseconds; boxing it as a Long lets DateFormat.format(Object)
    // treat it as a Number and format it as a date.
    output.append("        ").append("<td>").append(dateFormat.format(Long.valueOf(event.timeStamp)));
    output.append("</td>").append(LINE_SEP);
    // Transform.escapeTags escapes markup characters, so a message containing something like "<b>"
    // shows as text instead of breaking the table structure.
    output.append("        ").append("<td>").append(Transform.escapeTags(msg)).append("</td>").append(LINE_SEP);
    output.append("        ").append("<td>");
    // getThrowableStrRep returns null when the event carries no throwable, and the cell is then
    // left empty. Otherwise each trace line is escaped and ends with <br>, so the lines stay
    // separate inside one cell.
    String[] trace = event.getThrowableStrRep();
    if (trace != null)
    {
      for (int i = 0; i < trace.length; i++)
      {
        output.append(Transform.escapeTags(trace[i])).append("<br>");
      }
    }
    output.append("</td>").append(LINE_SEP);
    
    output.append("    ").append("</tr>").append(LINE_SEP);
    return output.toString();
  }
}
