/*
 * Sends one text or data message to a user by opening a short-lived encrypted Im. It waits on this
 * object's monitor until the toolkit reports open or failure, sends, then closes and waits for the
 * close event. Both send methods are synchronized on the same monitor as the three callbacks. As a
 * result only one send runs at a time, and the callbacks can notify only while a sender is inside
 * wait, which releases the monitor.
 */
package net.rim.ippp.chat.listeners;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.im.InstantMessagingService;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.chat.SametimeServerConnector;

public class MessageSender implements ImListener
{
  public InstantMessagingService service;

  public MessageSender( InstantMessagingService service )
  {
    this.service = service;
  }

  public synchronized boolean sendText( STUser user, String text )
  {
    Im im = service.createIm( user, EncLevel.ENC_LEVEL_RC2_128, 1 );
    im.addImListener( this );
    im.open();
    // woken up by imOpened / openImFailed
    try
    {
      // Returns after a notify or after loginTimeout milliseconds; an interrupt is ignored and
      // isOpen decides the outcome.
      this.wait( SametimeServerConnector.loginTimeout );
    }
    catch( InterruptedException ex )
    {
    }

    // Failure and timeout both end here with false, before anything is sent.
    if( !im.isOpen() )
      return false;

    LogUtil.logMessage( 5, LogUtil.formatKey( "ST_MESSAGE" ) + text );
    im.sendText( true, text );

    im.close( 0 );
    try
    {
      // Waits for imClosed so the listener is removed only once closing has been reported or has
      // timed out.
      this.wait( SametimeServerConnector.loginTimeout );
    }
    catch( InterruptedException ex )
    {
    }
    im.removeImListener( this );

    return true;
  }

  public synchronized boolean sendData( STUser user, String text )
  {
    Im im = service.createIm( user, EncLevel.ENC_LEVEL_RC2_128, 1 );
    im.addImListener( this );
    im.open();
    try
    {
      this.wait( SametimeServerConnector.loginTimeout );
    }
    catch( InterruptedException ex )
    {
    }

    if( !im.isOpen() )
      return false;

    // A null text sends a null payload; otherwise the bytes use the platform default charset.
    im.sendData( true, 0, 0, text == null ? null : text.getBytes() );

    im.close( 0 );
    try
    {
      this.wait( SametimeServerConnector.loginTimeout );
    }
    catch( InterruptedException ex )
    {
    }
    im.removeImListener( this );

    return true;
  }

  public void textReceived( ImEvent event )
  {
  }

  public void dataReceived( ImEvent event )
  {
  }

  public synchronized void imClosed( ImEvent event )
  {
    event.setConsumed( true );
    this.notifyAll();
  }

  public synchronized void imOpened( ImEvent event )
  {
    event.setConsumed( true );
    this.notifyAll();
  }

  public synchronized void openImFailed( ImEvent event )
  {
    event.setConsumed( true );
    this.notifyAll();
  }
}
