package net.rim.shared.service.log;

import java.net.InetAddress;
import java.text.SimpleDateFormat;

import net.rim.utility.formatting.ThrowableStackTrace;

/**
 * The message layout structure for new logger. this layout will format the log
 * message.
 */
public class BESMessageLayout extends DefaultMessageLayout {
  /**
   * default constructor
   */
  public BESMessageLayout() {
    dateFormatter = new SimpleDateFormat( "MMM d HH:mm:ss.SSS" );
  }

  /**
   * Get the layout format name
   * 
   * @return the layout name, 'bes'.
   */
  public String getType() {
    return "bes";
  }
  
  /**
   * Format the log message
   * 
   * @param msg - the log message to be formatted
   * @return the formatted message as a string
   */
  public StringBuffer layoutLogMessage( LogMessage msg ) {
    // buff holds the line prefix "<level>date host name {0x000}  count: (#id) ", which is repeated
    // in front of each continuation line.
    StringBuffer buff = new StringBuffer( 256 );

    int curPos = 0;
    buff.append( '<' );
    buff.append( msg.getLevel() );
    buff.append( ">" );
    buff.append( dateFormatter.format( msg.timestamp ) );

    try {
      buff.append( " " ).append( InetAddress.getLocalHost().getHostName() );
    } catch( Exception ex ) {
      buff.append( " " ).append( "localhost" );
    }

    buff.append( " " ).append( MDSName );

    buff.append( " {0x000} " );
    buff.append( " " ).append( msg.getMessageCount() ).append( ":" );
    // message ids are shown offset by 55000
    buff.append( " (#" )
    .append( (msg.messageId > 0) ? 55000 + msg.messageId : 0 )
    .append( ") " );

    // check for throwable
    if( msg.throwable != null ) {
      StringBuffer stack = new StringBuffer( 256 );

      String s = ThrowableStackTrace.toString( msg.throwable );

      // Splits only on "\r\n". A trace separated by bare "\n" stays one line. Each trace line gets
      // the prefix and ends with ">\r\n".
      int idx = s.indexOf( "\r\n" );
      curPos = 0;
      while( idx > 0 ) {
        stack.append( buff ).append( s.substring( curPos, idx ).trim() );
        // Skips only the "\r". The "\n" left at the start of the next piece is removed by trim().
        curPos = idx + 1;
        if( curPos >= s.length() ) {
          break;
        }
        idx = s.indexOf( "\r\n", curPos );
        stack.append( ">\r\n" );
      }
      String rest = s.substring( curPos ).trim();
      if( rest.length() > 0 ) {
        stack.append( buff ).append( rest ).append( ">\r\n" );
      }
      buff.append( msg.message.trim() ).append( "\r\n" ).append( stack );
    }
    else {
      // There is no exception within this message.
      // Check message for CR/LF
      int idx = msg.message.trim().indexOf( "\r\n" );
      curPos = 0;
      if( idx > 0 ) {
        StringBuffer arrayBuff = new StringBuffer( 256 );
        int count = 0;
        while( idx > 0 ) {
          // append log topic only from second line.
          if( count == 0 ) {
            arrayBuff.append( msg.message.trim().substring( curPos, idx ).trim() );
          } else {
            arrayBuff.append( buff ).append(
              msg.message.trim().substring( curPos, idx ).trim() );
          }
          count++;

          curPos = idx + 1;
          if( curPos >= msg.message.trim().length() ) {
            break;
          }
          idx = msg.message.trim().indexOf( "\r\n", curPos );
          arrayBuff.append( "\r\n" );
        }
        // the last line has no trailing CR/LF
        if( idx < 0 ) {
          arrayBuff.append( buff ).append( msg.message.trim().substring( curPos ).trim() ).append( "\r\n" );
        }
        buff.append( arrayBuff );
      } else {
        buff.append( msg.message.trim() );
        buff.append( "\r\n" );
      }
    }

    return buff;
  }

}
