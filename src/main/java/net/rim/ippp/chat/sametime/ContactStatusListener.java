/*
 * Receives Sametime login and status events on top of ImRequestSender, passing the session key,
 * callback and responder to the superclass. Login events are ignored, and the two status events
 * only print their own name to standard output.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.awareness.StatusListener;
import com.lotus.sametime.communityevents.UserLoginEvent;
import com.lotus.sametime.communityevents.UserLoginListener;

import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.im.session.ImRequestSender;
import net.rim.ippp.im.session.SessionCallback;

public class ContactStatusListener extends ImRequestSender implements UserLoginListener, StatusListener
{
    public ContactStatusListener( String sessionKey, SessionCallback suCB, PacketDispatchThread responder )
    {
        super(sessionKey,suCB,responder);
    }
    
    public void userLoggedIn( UserLoginEvent ev )
    {
    }
    public void userLoggedOut( UserLoginEvent ev )
    {
    }
    public void groupCleared( StatusEvent ev )
    {
        System.out.println("groupCleared");
    }
    public void userStatusChanged( StatusEvent ev )
    {
        System.out.println("userStatusChanged");
    }
}
