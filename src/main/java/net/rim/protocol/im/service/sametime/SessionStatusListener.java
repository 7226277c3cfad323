/*
 * Receives Sametime community login and awareness status callbacks for one device's server
 * listener; the constructor forwards its arguments unchanged to the parent listener.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.awareness.StatusListener;
import com.lotus.sametime.communityevents.UserLoginEvent;
import com.lotus.sametime.communityevents.UserLoginListener;

import net.rim.protocol.im.service.IMServerListener;
import net.rim.protocol.im.thread.IMPacketProcessor;

public class SessionStatusListener extends IMServerListener implements UserLoginListener, StatusListener {

    public SessionStatusListener(String serverName, String deviceIdentificationString, IMPacketProcessor iPP) {
        super(serverName, deviceIdentificationString,iPP);
    }

 /**
  * Login and logout events are ignored.
  */
 public void userLoggedIn(UserLoginEvent lloginevent) {
 }
 
 public void userLoggedOut(UserLoginEvent loginevent) {
 }

 /**
  * Awareness events are not read; each callback only prints its own name to standard output.
  */
 public void groupCleared(StatusEvent statusevent) {
     System.out.println("groupCleared");
 }
 
 public void userStatusChanged(StatusEvent statusevent) {
     System.out.println("userStatusChanged");
 }
}
