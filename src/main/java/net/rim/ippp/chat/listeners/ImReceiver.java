/*
 * Handles incoming one-to-one messages on a single Sametime Im conversation and forwards them to
 * the owning ImSession. The constructor registers this listener and opens the Im, after which the
 * toolkit calls textReceived, dataReceived and imClosed; imClosed detaches the listener again.
 * Text is logged and relayed through the session's error responder, while data from any partner
 * other than the session's own value produces a flag.
 */
package net.rim.ippp.chat.listeners;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.chat.BuddyListManager;
import net.rim.ippp.chat.ImSession;

public class ImReceiver implements ImListener
{
  private ImSession session;

  private Im im;

  public ImReceiver( ImSession session, Im im1 )
  {
    this.session = session;
    this.im = im1;
    // The listener is added before open() so that events raised while opening reach it.
    this.im.addImListener( this );
    this.im.open();
  }

  public void textReceived( ImEvent event )
  {
    STUserInstance userInstance = event.getIm().getPartnerDetails();
    STUser imPartner = event.getIm().getPartner();

    if( session != null )
    {
      try
      {
        // Any exception in this block, including a null partner detail, is logged at level 4 and
        // the message is dropped; the event is still consumed below.
        String handle = userInstance.getId().getId();

        String displayName = null;
        displayName = userInstance.getName();
        // Falls back to the nickname when no name is set; this value is used only in the log line.
        if( displayName == null )
          displayName = userInstance.getNickName();

        // Only when countPending reports exactly 100 for this handle is the partner turned into a
        // buddy item before relaying.
        if( session.getBuddyHandler().countPending( handle ) == 100 )
        {
          ((BuddyListManager)session.getBuddyHandler()).toBuddyItem( imPartner );
        }

        LogUtil.logEvent( session.getKey(), LogUtil
            .formatKey( "ST_RECEIVE_SINGLE_CHAT" ), displayName + "  --> "
            + session.getName() );

        LogUtil.logMessage( 5, LogUtil
            .formatKey( "ST_MESSAGE" ) + event.getText() );

        session.getErrorResponder().sendFiveStringsAlt( imPartner.getId().getId(), imPartner.getName(), null, null, event.getText() );
              
      }
      catch( Exception e )
      {
        LogUtil.logMessage( 4, e.getMessage() );
      }
    }
    // Consumed even when session is null or relaying failed.
    event.setConsumed( true );
    return;
  }

  public void dataReceived( ImEvent event )
  {
    STUserInstance userInstance = event.getIm().getPartnerDetails();

    if( session != null )
    {
      try
      {
        String handle = userInstance.getId().getId();
        String displayName = null;
        displayName = userInstance.getName();

        // Data whose partner handle equals the session's own value is ignored; any other partner
        // gets sendFlag with true.
        if( !handle.equals( session.getValue() ) )
        {
          session.getErrorResponder().sendFlag( handle, true, null );
        }
      }
      catch( Exception e )
      {
        LogUtil.logMessage( 4, e.getMessage() );
      }
    }
    event.setConsumed( true );
  }

  public void openImFailed( ImEvent event )
  {
  }

  public void imOpened( ImEvent event )
  {
  }

  public void imClosed( ImEvent event )
  {
    im.removeImListener( this );
    event.setConsumed( true );
  }
}
