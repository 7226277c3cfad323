/*
 * Adds or removes one user in the session's own Sametime privacy list and waits briefly for the
 * server's answer. applyPrivacy sends the changed list under lock and waits up to 600 ms.
 * myPrivacyChanged or changeMyPrivacyDenied then unregisters this listener, wakes the waiter and
 * reports the outcome for the user through the session's error responder.
 */
package net.rim.ippp.chat.listeners;

import com.lotus.sametime.community.MyPrivacyEvent;
import com.lotus.sametime.community.MyPrivacyListener;
import com.lotus.sametime.core.types.STPrivacyList;
import com.lotus.sametime.core.types.STUser;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.chat.ImSession;

public class PrivacyUpdater implements MyPrivacyListener
{
  public ImSession session;

  public STUser user;

  private Object lock = new Object();

  public PrivacyUpdater( ImSession session, STUser user )
  {
    this.session = session;
    this.user = user;
  }

  public void applyPrivacy( boolean refresh )
  {
    synchronized( lock )
    {
      STPrivacyList privacy = session.getLogin().getMyPrivacy();
      // With an excluding list, refresh adds the user and false removes it. Without one, refresh
      // starts a fresh list created with true that holds only this user, while false sends the
      // current list unchanged.
      if( privacy != null && privacy.isExcluding() )
      {
        if( refresh )
        {
          privacy.addUser( user );
        }
        else
        {
          privacy.removeUser( user );
        }
      }
      else if( refresh )
      {
        privacy = new STPrivacyList( true );
        privacy.addUser( user );
      }
      // Registered before the change request so the reply cannot arrive unheard.
      session.getLogin().addMyPrivacyListener( this );
      session.getLogin().changeMyPrivacy( privacy );
      try
      {
        // wait releases lock, letting the callbacks' synchronized blocks run and notify; after 600
        // ms the method returns regardless.
        lock.wait( 600 );
      }
      catch( InterruptedException ex )
      {
      }
    }
  }

  public void changeMyPrivacyDenied( MyPrivacyEvent e )
  {
    LogUtil.logEvent( session.getKey(), "ChangeMyPrivacyDenied", "Failed" );
    synchronized( lock )
    {
      session.getLogin().removeMyPrivacyListener( this );
      lock.notify();
    }
    try
    {
      // Reported with code 100 and false for a denial, against 0 and true on success; errors while
      // sending are ignored.
      session.getErrorResponder().sendFlagged( 100, "Change Privacy Denied",
          null, user.getId().getId(), false );
    }
    catch( Exception ex )
    {
    }
  }

  public void myPrivacyChanged( MyPrivacyEvent e )
  {
    LogUtil.logEvent( session.getKey(), "MyPrivacyChanged", "Successful" );
    synchronized( lock )
    {
      session.getLogin().removeMyPrivacyListener( this );
      lock.notify();
    }
    try
    {
      session.getErrorResponder().sendFlagged( 0, "Privacy Changed", "",
          user.getId().getId(), true );
    }
    catch( Exception ex )
    {
    }
  }
}
