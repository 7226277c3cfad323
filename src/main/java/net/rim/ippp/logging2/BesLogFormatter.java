/*
 * Turns a LogMessage into syslog-style text: "<level>" followed by a date, the host name, the
 * component name, a fixed thread id, the message count and an error code, then the message. When a
 * throwable is present, each stack-trace line is written on its own line, prefixed with that same
 * header and ended with ">\r\n". A multi-line message repeats the header on every line after the
 * first.
 */
package net.rim.ippp.logging2;

import java.net.InetAddress;
import java.text.SimpleDateFormat;

import net.rim.ippp.app.common.util.format.StackTraces;

public class BesLogFormatter extends AbstractLogFormatter {

    public BesLogFormatter() {
        super();
        // Replaces the formatter's date format; the pattern includes milliseconds but no year.
        dateFormat = new SimpleDateFormat("MMM d HH:mm:ss.SSS");
    }

    @Override
    public String getName() {
        return "bes";
    }
    
    @Override
    public StringBuffer format(LogMessage msg) {
        StringBuffer sb = new StringBuffer(256);
        int indent = 0;

        // Print the log-level
        sb.append((char)'<').append(msg.getLevel()).append('>');
        
        // Print date/time
        sb.append(dateFormat.format(msg.timestamp));

        // Print hostname
        try {
            // The host name is looked up on every format call. Any exception during the lookup
            // writes "localhost" instead.
            sb.append(' ').append(InetAddress.getLocalHost().getHostName());
        } catch (Exception e) {
            sb.append(' ').append("localhost");
        }
        
        // Print component name
        sb.append(' ').append(componentName);
        
        // Print a fixed thread id
        sb.append(" {0x000} ");
        
        // Print task id (aka message number)
        sb.append(' ').append(msg.getCount()).append(':');
        
        // Print the error code offset by 55000, or 0 if there is none
        sb.append(" (#").append(msg.code > 0 ? msg.code + 55000 : 0).append(") ");
        
        if (msg.throwable != null) {
            StringBuffer stack = new StringBuffer(256);
            String raw = StackTraces.stackTraceToString(msg.throwable);
            int nl = raw.indexOf("\r\n");
            int bnl = 0;

            // Splits on "\r\n". Setting bnl to nl+1 leaves the '\n' at the start of the next
            // piece, and trim removes it. A break at index 0 is not split, because the test is nl
            // > 0.
            while (nl > 0) {
                stack.append(sb).append(raw.substring(bnl,nl).trim());
                bnl = nl + 1;
                if (bnl >= raw.length()) {
                    break;
                }
                nl = raw.indexOf("\r\n",bnl);
                stack.append(">\r\n");
            }
            String rest = raw.substring(bnl).trim();
            if (rest.length() > 0) {
                stack.append(sb).append(rest).append(">\r\n");
            }
            // The message follows the header, then comes the header-prefixed stack. The stack
            // copied the header before the message was appended, so trace lines never contain the
            // message.
            sb.append(msg.message.trim()).append("\r\n").append(stack);
            return sb;
        }else {
            String message = msg.message.trim();
            int nl = message.indexOf("\r\n");
            int bnl = 0;
            if (nl > 0){
                StringBuffer stack = new StringBuffer(256);
                int i = 0;
                while (nl > 0) {
                    // The first line joins the header already in sb, so it is not given a second
                    // header.
                    if (i == 0)
                        stack.append(message.substring(bnl,nl).trim());
                    else
                        stack.append(sb).append(message.substring(bnl,nl).trim());
                    i++;
                    bnl = nl + 1;
                    if (bnl >= message.length())
                        break;
                    nl = message.indexOf("\r\n",bnl);
                    stack.append("\r\n");
                }
                // Adds the last line with its header. For "a\r\nb" this produces
                // header+"a\r\n"+header+"b\r\n".
                if (nl < 0)
                    stack.append(sb).append(message.substring(bnl).trim());
                stack.append("\r\n");
                sb.append(stack);
                return sb;
            }
            sb.append(message).append("\r\n");
        }

        return sb;

    }
    
}
