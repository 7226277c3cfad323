/*
 * Formats a log4j event as one or more prefixed lines. It reads a two-digit error code after the
 * first "#" in the message, strips every "#" plus two digits marker, and builds a prefix from the
 * padded level, timestamp, local host name, MDS name, formatted event id and error number. Each
 * CRLF-separated line of the message is then written with that same prefix.
 */
package net.rim.shared.service.log;

import java.net.InetAddress;

import org.apache.log4j.spi.LoggingEvent;

public class PrefixedLayout extends PlainTextFormatter {
    
    Log4jServiceImpl service;
    
    PrefixedLayout(Log4jServiceImpl lls, String header, String footer) {
    	super(lls, null, header, footer);
        service = lls;
    }
    
    /**
     * Formats the logging event
     */
    @Override
    public String format(LoggingEvent event) {
        // Trimming first means the message cannot start with the CRLF separator, so an index of 0
        // is never a real line break below.
        String s = event.getMessage().toString().trim();
        
        // The code is read before the markers are removed from the text.
        int errorCode = extractErrorCode(s);
        
        // remove the error code markers
        s = s.replaceAll("#\\d\\d","");
        
        StringBuilder buf = new StringBuilder(256);
        buf.append("<");
        // The level is left-aligned in five characters, so "INFO" becomes "INFO ".
        buf.append(String.format("%-5s", event.getLevel().toString()));
        buf.append(">");
        buf.append(dateFormat.format(event.timeStamp));
        try {
            // The host name is looked up for every event; any failure writes "localhost" instead.
            buf.append(" ").append(InetAddress.getLocalHost().getHostName());
        } catch (Exception e) {
            buf.append(" ").append("localhost");
        }
        buf.append(" ").append(mdsName);
        buf.append(" {0x000} ");
        buf.append(" ").append(service.formatId(event.hashCode())).append(":");
        // A code of 7 is shown as "(#55007)"; no code gives "(#0)".
        buf.append(" (#").append((errorCode > 0)?(55000 + errorCode):0).append(") ");

        StringBuilder buf2 = new StringBuilder(256);
        int x = 0, y = 0;
        
        // Multi-line messages are split at CRLF and each line gets its own copy of the prefix.
        x = s.indexOf(LogFormat.LINE_SEP);
        
        if (x > 0) {
            int lineCount = 0;
            while (x > 0) {
                buf2.append(buf);
                buf2.append(s.substring(y, x).trim());
                lineCount++;
                // Skipping only the '\r' leaves the '\n' at the start of the next piece, and trim
                // removes it; "a\r\nb" yields two prefixed lines "a" and "b".
                y = x + 1;
                if (y < s.length()) {
                    x = s.indexOf(LogFormat.LINE_SEP, y);
                } else {
                    /* Stop processing the input */
                    break;
                }
                buf2.append(LogFormat.LINE_SEP);
            }
            
            if (y < s.length()) {
                /* Handle last substring in the input */
                buf2.append(buf);
                buf2.append(s.substring(y).trim());
                buf2.append(LogFormat.LINE_SEP);
            }
        }
        else {
            // Single-line messages are not trimmed again, so "#07 Disk full" is written as " Disk
            // full" with the space that followed the marker.
            buf2.append(buf);
            buf2.append(s);
            buf2.append(LogFormat.LINE_SEP);
        }
        
        return buf2.toString();
    }
    
    /**
     * Only the first "#" is examined and it needs two digits after it: "x#12y" gives 12, "#1a"
     * gives 0, and "#123" gives 12 while the text keeps "3".
     */
    private int extractErrorCode(String s) {
        int result = 0;
        if(s != null) {
            int pos = s.indexOf("#");
            if(pos != -1 && pos+2 < s.length() 
                  && Character.isDigit(s.charAt(pos+1)) 
                  && Character.isDigit(s.charAt(pos+2))) {
                try {
                    result = Integer.parseInt(s.substring(pos + 1, pos + 3));
                } catch (NumberFormatException nfe) {
                }
            }
        }
        return result;
    }
}
