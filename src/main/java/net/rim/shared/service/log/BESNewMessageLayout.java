package net.rim.shared.service.log;

import java.text.SimpleDateFormat;

import net.rim.utility.formatting.ThrowableStackTrace;

/**
 * The message layout structure for new logger. this layout will format the log message.
 */
public class BESNewMessageLayout extends DefaultMessageLayout {
  /**
   * default constructor
   */
  public BESNewMessageLayout() {
    // "z" adds the time zone name to each timestamp.
    dateFormatter = new SimpleDateFormat( "MM/d HH:mm:ss.SSS z" );
  }

  /**
   * Format the log message
   *
   * @param msg - the log message to be formatted
   * @return the formatted message as a string
   */
  public StringBuffer layoutLogMessage( LogMessage msg ) {
    StringBuffer buff = new StringBuffer( 256 );

    int curPos = 0;
    buff.append( '<' );
    buff.append( msg.getLevelStr() );
    buff.append( ">" );
    buff.append( dateFormatter.format( msg.timestamp ) );
    // The prefix "<levelStr>date:[count] " is repeated before every continuation line.
    buff.append( ":[" ).append( msg.getMessageCount() ).append( "] " );

    // check for throwable
    if( msg.throwable != null ) {
      StringBuffer stack = new StringBuffer( 256 );

      String s = ThrowableStackTrace.toString( msg.throwable );

      int idx = s.indexOf( "\n" );
      curPos = 0;
      while( idx > 0 ) {
        stack.append( buff ).append( s.substring( curPos, idx ).trim() ).append( ">\r\n" );
        // Skips the "\n". trim() drops any "\r" before it.
        curPos = idx + 1;
        if( curPos >= s.length() ) {
          break;
        }
        idx = s.indexOf( "\n", curPos );
      }
      // the last line has no trailing line separator
      if( idx < 0 && curPos < s.length() ) {
        stack.append( buff ).append( s.substring( curPos ).trim() ).append( ">\r\n" );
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
