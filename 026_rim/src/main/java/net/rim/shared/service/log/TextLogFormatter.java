package net.rim.shared.service.log;

import java.text.SimpleDateFormat;

import net.rim.utility.formatting.ThrowableFormatter;

public class TextLogFormatter
extends MdsLogFormatter
{
    public TextLogFormatter(  )
    {
        // Month/day, then 24-hour time with milliseconds and the zone; no year.
        this.dateFormat = new SimpleDateFormat( "MM/d HH:mm:ss.SSS z" );
    }

    @Override
    public StringBuffer format( LogMessage2 event )
    {
        StringBuffer ba = new StringBuffer( 256 );
        // Until the message is added, ba holds only the header "<LEVEL>time:[count] ". The stack
        // lines below copy it, so the message must be appended after them.
        ba.append( '<' );
        ba.append( event.levelName(  ) );
        ba.append( ">" );
        ba.append( this.dateFormat.format( event.timestamp ) );
        ba.append( ":[" ).append( event.getMessageCount(  ) ).append( "] " );
        if( event.throwable != null )
        {
            StringBuffer stackBuf = new StringBuffer( 256 );
            String stackText = ThrowableFormatter.getStackTrace( event.throwable );
            int stackend = stackText.indexOf( "\r\n" );  // backslash-r backslash-n tells us "end of line"
            int stackstart = 0;
            // each stack trace line is preceded by the header
            while (stackend > 0) {
                stackBuf.append( ba ).append( stackText.substring(stackstart, stackend).trim(  ) );
                // Skipping only the \r leaves the \n at the start of the next line; trim removes
                // it.
                stackstart = stackend+1;
                if (stackstart >= stackText.length()) break;
                stackend = stackText.indexOf( "\r\n", stackstart );
                // The separator ">\r\n" is written only when another stack line follows.
                stackBuf.append(  ">\r\n");
            }
            String stackRest = stackText.substring( stackstart ).trim();
            if (stackRest.length() > 0) {
                stackBuf.append( ba ).append( stackRest ).append( ">\r\n" );
            }
             
            // Output is the header, the trimmed message and CRLF, then the header-prefixed stack
            // lines.
            ba.append( event.message.trim() ).append( "\r\n" ); // append newline to the result of reading the MESSAGE
            ba.append( stackBuf );
        }
        else
        {   
            final String message = event.message.trim();
            int newline = message.indexOf( "\r\n" );  // backslash-r backslash-n tells us "end of line"
            if (newline > 0) {
                StringBuffer msgBuf = new StringBuffer( 256 );
                int lineapp = 0;
                int linestart = 0;
                while (newline > 0) {
                    // Later lines of a multi-line message repeat the header; the first line
                    // follows the header already in ba.
                    if (lineapp==0)  // the first line follows the header directly
                        msgBuf.append( message.substring(linestart, newline).trim(  ) );
                    else 
                        msgBuf.append( ba ).append( message.substring(linestart, newline).trim(  ) );
                    lineapp++;
                    linestart = newline+1;
                    if (linestart >= message.length()) break;
                    newline = message.indexOf( "\r\n", linestart );
                 msgBuf.append( "\r\n" ); // append new \r\n only *after* we've used this one to end a line
                }
                if (newline < 0)  // the text after the last line break is the final line
                    msgBuf.append( ba ).append( message.substring(linestart).trim(  ) ).append( "\r\n" );
                ba.append( msgBuf );
            }
            else
            {
                ba.append( message ).append( "\r\n" ); // append newline to the result of reading the MESSAGE
            }
        }
        return ba;
    }

}
