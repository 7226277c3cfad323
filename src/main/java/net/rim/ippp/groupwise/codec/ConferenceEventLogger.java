/*
 * Request sender whose userLoggedIn, userLoggedOut, groupCleared and userStatusChanged methods
 * only print their own name to standard output and ignore the event passed in. The constructor
 * hands its session handle, callback and dispatch thread straight to ImRequestSender.
 */
package net.rim.ippp.groupwise.codec;

import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.communityevents.UserLoginEvent;

import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.im.session.ImRequestSender;
import net.rim.ippp.im.session.SessionCallback;

public class ConferenceEventLogger extends ImRequestSender
{
   public ConferenceEventLogger( String sessionHandle, SessionCallback callback, PacketDispatchThread dispatchThread )
   {
      super( sessionHandle, callback, dispatchThread );
   }

   public void userLoggedIn( UserLoginEvent event )
   {
      System.out.println( "userLoggedIn" );
   }

   public void userLoggedOut( UserLoginEvent event )
   {
      System.out.println( "userLoggedOut" );
   }

   public void groupCleared( StatusEvent event )
   {
      System.out.println( "groupCleared" );
   }

   public void userStatusChanged( StatusEvent event )
   {
      System.out.println( "userStatusChanged" );
   }
}
