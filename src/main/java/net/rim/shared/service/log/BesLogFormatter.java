/*
 * Turns log events into CRLF-terminated text lines. Each line starts with a prefix holding the
 * level in angle brackets, a timestamp, the host and MDS names, a fixed brace marker, the event's
 * message count and an event number. For multi-line messages and stack traces, the prefix is
 * repeated before every line after the first, so each physical line is self-describing. The host
 * name is resolved once per class load and shared by all instances.
 */
package net.rim.shared.service.log;

import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;

import net.rim.utility.formatting.ExceptionFormatter;

public class BesLogFormatter extends MdsLogFormatter
{
    /**
     * Resolved by the static block below; when the lookup fails it falls back to "localhost".
     */
    private static String hostName;

    static
    {
        try
        {
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (IOException e)
        {
            hostName = "localhost";
        }
    }

    public BesLogFormatter()
    {
        // Replaces the inherited date pattern. It has no year, so a timestamp prints as, say, "Mar
        // 5 14:02:07.123".
        dateFormat = new SimpleDateFormat("MMM d HH:mm:ss.SSS");
    }

    @Override
    public String getType()
    {
        return "bes";
    }

    @Override
    public StringBuilder formatEvent(LogEvent event)
    {
        StringBuilder msg = new StringBuilder(256);
        msg.append('<');
        msg.append(event.getLevel());
        msg.append(">");
        msg.append(dateFormat.format(event.timestamp));
        msg.append(" ").append(hostName);
        msg.append(" ").append(mdsName);
        msg.append(" {0x000} ");
        msg.append(" ").append(event.getMessageCount()).append(":");
        // A positive eventId is shifted by 55000, so eventId 12 prints "(#55012)". Zero or a
        // negative id prints "(#0)".
        long offset = event.eventId > 0 ? 55000 + event.eventId : 0;
        msg.append(" (#").append(offset).append(") ");
        if (event.throwable != null)
        {
            StringBuilder inner = new StringBuilder(256);
            // Each stack line is written after a copy of the prefix and ends with ">\r\n".
            appendTraceLines(inner, msg, ExceptionFormatter.formatStackTrace(event.throwable), "\r\n");
            // The message goes first, straight after the prefix. It is followed by the stack trace
            // lines built in inner, each carrying its own prefix copy.
            msg.append(event.message.trim()).append("\r\n").append(inner);

        }
        else
        {
            // Splits the trimmed message at CRLF. The first piece continues the prefix already in
            // msg, and every later piece gets a fresh copy of the prefix. Because lastDelimiter is
            // set one past the '\r', each later piece starts with '\n', and trim() strips it. For
            // "a\r\nb" the output is prefix, "a", CRLF, prefix, "b", CRLF.
            final String message = event.message.trim();
            int nextDelimiter = message.indexOf("\r\n");
            int lastDelimiter = 0;
            if (nextDelimiter > 0)
            {
                StringBuilder tempSb = new StringBuilder(256);
                int lineNum = 0;
                while (nextDelimiter > 0)
                {

                    if (lineNum == 0)
                    {
                        tempSb.append(message.substring(lastDelimiter, nextDelimiter).trim());
                    }
                    else
                    {
                        tempSb.append(msg).append(message.substring(lastDelimiter, nextDelimiter).trim());
                    }
                    lineNum++;
                    lastDelimiter = nextDelimiter + 1;
                    if (lastDelimiter < message.length())
                    {
                        nextDelimiter = message.indexOf("\r\n", lastDelimiter);
                        tempSb.append("\r\n");

                    }
                    else
                    {
                        break;
                    }
                }
                // A negative nextDelimiter means no CRLF is left, so the tail after the last
                // delimiter still has to be written with its own prefix.
                if (nextDelimiter < 0)
                {
                    tempSb.append(msg).append(message.substring(lastDelimiter).trim());
                }
                tempSb.append("\r\n");
                msg.append(tempSb);
            }
            else
            {
                msg.append(message);
                msg.append("\r\n");
            }

        }
        return msg;
    }

}
