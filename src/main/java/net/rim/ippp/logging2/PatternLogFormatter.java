/*
 * Formats a LogMessage as text lines, each starting with a prefix of level, timestamp and the
 * global message count. A plain message becomes one prefixed line ending in CRLF. A multi-line
 * message repeats the prefix on each CRLF-separated line. With a throwable, the message line is
 * followed by the stack trace, one prefixed line per trace line.
 */
package net.rim.ippp.logging2;

import java.text.SimpleDateFormat;

import net.rim.ippp.util.ThrowableUtil;

public class PatternLogFormatter extends AbstractLogFormatter
{
    public PatternLogFormatter()
    {
        // Gives timestamps like "03/7 14:05:09.123 UTC".
        dateFormat = new SimpleDateFormat("MM/d HH:mm:ss.SSS z");
    }

    @Override
    public StringBuffer format(LogMessage msg)
    {
        StringBuffer result = new StringBuffer(256);
        // The prefix looks like "<DEBUG>03/7 14:05:09.123 UTC:[12] ". It is built first because it
        // is reused as the lead of every continuation line below.
        result.append('<').append(msg.getLevelName()).append(">").append(dateFormat.format(msg.timestamp));
        result.append(":[").append(msg.getCount()).append("] ");
        // msg.message must be non-null, which also means the message cannot already have been
        // cleared.
        final String message = msg.message.trim();
        if (msg.throwable != null)
        {
            StringBuffer trace = new StringBuffer(256);
            String traceStr = ThrowableUtil.getStackTrace(msg.throwable);
            // Lines are split only on CRLF; a trace using bare newlines becomes a single prefixed
            // line.
            int end = traceStr.indexOf("\r\n");
            int i = 0;
            while (end > 0)
            {
                String line = traceStr.substring(i, end);
                // At this point result holds only the prefix, because the message is appended
                // after the trace is built.
                trace.append(result).append(line.trim());
                i = end + 1;
                if (i >= traceStr.length())
                    break;
                end = traceStr.indexOf("\r\n", i);
                trace.append(">\r\n");
            }
            String rest = traceStr.substring(i).trim();
            if (rest.length() > 0)
            {
                trace.append(result).append(rest).append(">\r\n");
            }
            result.append(message).append("\r\n").append(trace);
        }
        else if (message.indexOf("\r\n") > 0)
        {
            StringBuffer buffer = new StringBuffer(256);
            int i = 0;
            int index = 0;
            int end = message.indexOf("\r\n");
            // For "a\r\nb", the result is prefix+"a\r\n"+prefix+"b", and this branch adds no
            // trailing CRLF.
            while (end > 0)
            {
                if (index == 0)
                {
                    buffer.append(message.substring(i, end).trim());
                }
                else
                {
                    buffer.append(result).append(message.substring(i, end).trim());
                }
                index++;
                i = end + 1;
                if (i >= message.length())
                    break;
                end = message.indexOf("\r\n", i);
                buffer.append("\r\n");
            }
            if (end < 0)
            {
                buffer.append(result).append(message.substring(i).trim());
            }
            result.append(buffer);
            return result;
        }
        else
        {
            result.append(message);
            result.append("\r\n");
        }
        return result;
    }
}
