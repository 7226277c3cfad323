package net.rim.shared.service.log;

import java.text.SimpleDateFormat;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSType;
import net.rim.utility.formatting.ExceptionFormatter;

/**
 * Implementation of the LogFormat interface that returns a formatted legacy event single-line.
 * The format is: "&lt;date&gt;:[count]:&lt;mdsName&gt;:&lt;level&gt;:&lt;message&gt;".<p>
 * For events that are constructed with a Throwable associated with them, the stack trace is formatted
 * with ExceptionFormatter and written line by line after the message.
 */
class MdsLogFormatter implements LogFormat{
    protected StringBuilder header;
    protected  StringBuilder separator;
    protected static String mdsName = null;
    protected SimpleDateFormat dateFormat = null;
    protected static String dst = null;

    static{
         // Falls back to CRLF when the line.separator property is unset.
         dst = System.getProperty("line.separator", "\r\n");
    }

    public MdsLogFormatter() {
       // mdsName is static and computed only by the first construction. It is "<type>_<name>", the
       // type alone when there is no name, or "MDS".
       if(mdsName==null) {
           String mdsType = MDSType.getType() != null ? MDSType.getType().toString() : null;
           if(IPProxyServiceApplication.getMDSName()!=null && mdsType!=null)
              mdsName = mdsType+"_"+IPProxyServiceApplication.getMDSName();
           else if(mdsType!=null)
               mdsName = mdsType;
           else mdsName = "MDS";
       }

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
    }

    @Override
    public String getType() { return "mds"; }
    @Override
    public boolean isLineBased() { return false; }

    @Override
    public StringBuilder buildHeader() { return this.header; }
    @Override
    public StringBuilder buildFooter() { return this.separator; }

    /**
     * Appends one line per CRLF-terminated piece of the trace, and one for any text after the last
     * CRLF: the prefix, the trimmed piece, ">" and lineEnd. A CRLF at index 0, or none at all,
     * ends the splitting, so the whole trace then goes on one line. The '\n' left after each CRLF
     * is removed by trim().
     */
    static void appendTraceLines(StringBuilder out, CharSequence prefix, String trace, String lineEnd) {
        int newlineIndex = trace.indexOf("\r\n");
        int newStart = 0;
        while (newlineIndex > 0) {
            out.append(prefix).append(trace.substring(newStart, newlineIndex).trim());
            newStart = newlineIndex + 1;

            if (newStart >= trace.length())
                   break;

            newlineIndex = trace.indexOf("\r\n", newStart);
            out.append(">").append(lineEnd);
        }
        String rest = trace.substring(newStart).trim();
        if (rest.length() > 0) {
            out.append(prefix).append(rest).append(">").append(lineEnd);
        }
    }

    @Override
    public StringBuilder formatEvent(LogEvent event) {
      // Builds the prefix "<date>:[count]:<mdsName>:<level>:<" that starts each output line.
      StringBuilder ev = new StringBuilder(256);
      ev.append('<');
      //the date format is: <yyyy-MM-dd HH:mm:ss.SSS z>
      ev.append(dateFormat.format(event.timestamp));
      //,separate them by ":"
      ev.append(">:[");

      //the message count of this event
      ev.append(event.getMessageCount()).append("]:<").append(
      //the MDS name describes the application
               mdsName).append(">:<");

      //the level of the event
      ev.append(event.levelName()).append(">:<");

      //the error message, if it is involved with an error
      if (event.throwable != null) {
          //the following code affects the indent and newline
          StringBuilder stackTrace = new StringBuilder(256);
          // The output is the prefix and trimmed message, then the separator, then one line per
          // CRLF-terminated trace line and one for any text after the last CRLF. Each of those
          // lines carries the prefix and ends in ">" plus the separator.
          appendTraceLines(stackTrace, ev, ExceptionFormatter.formatStackTrace(event.throwable), dst);

          ev.append(event.message.trim()).append(dst).append(stackTrace);
          return ev;
      }
      else {
          // Only CRLF splits a message. A message that starts with CRLF or uses bare '\n' is
          // written as one untrimmed entry.
          int newlineIndex = event.message.indexOf("\r\n");
          int searchStart = 0;
          int newStart = 0;
          // Example: "a\r\nb\r\n" gives prefix+"a>" and prefix+"b>", each followed by the
          // separator.
          if (newlineIndex > 0) {
              StringBuilder msg = new StringBuilder(256);
              int line = 0;
              while (newlineIndex > 0) {
                  if (line == 0) {
                      msg.append(event.message.substring(newStart, newlineIndex).trim());
                  }
                  else {
                      msg.append(ev).append(event.message.substring(newStart, newlineIndex).trim());
                  }

                  line++;
                  searchStart = newlineIndex + 1;
                  newStart = searchStart;

                  if (newStart >= event.message.length())
                         break;

                  newlineIndex = event.message.indexOf("\r\n", searchStart);
                  msg.append(">").append(dst);
              }
              if (newlineIndex < 0 && event.message.substring(newStart).trim().length() > 0) {
                  msg.append(ev).append(event.message.substring(newStart).trim()).append(">").append(dst);
              }

              ev.append(msg);
              return ev;
          }
          else {
        	  ev.append(event.message);
              ev.append(">"+dst);
              return ev;
          }
      }
    }
}
