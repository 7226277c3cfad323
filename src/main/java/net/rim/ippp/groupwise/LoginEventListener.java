/*
 * A session adapter whose four event callbacks only print the event name to standard output. The
 * event arguments are not read and no state changes. The constructor passes the transport address,
 * user name and processor straight to SessionAdapter.
 */
package net.rim.ippp.groupwise;

import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.communityevents.UserLoginEvent;

import net.rim.ippp.im.service.ImProcessorThread;
import net.rim.ippp.core.services.gateway.messaging.session.SessionAdapter;

public class LoginEventListener extends SessionAdapter
{
   /**
    * LoginEventListener constructor
    * 
    * @param transportAddress The transport address
    * @param userName The user name
    * @param processor An instance of this transport's ImProcessorThread
    */
   public LoginEventListener(String transportAddress, String userName, ImProcessorThread processor)
   {
      super(transportAddress, userName, processor);
   }   
   
   public void onUserLoggedIn(UserLoginEvent event)
   {
      System.out.println("userLoggedIn");     
   }
   
   public void onUserLoggedOut(UserLoginEvent event)
   {
      System.out.println("userLoggedOut");      
   }   
   
   public void onGroupCleared(StatusEvent event)
   {
      System.out.println("groupCleared");      
   }     
   
   public void onUserStatusChanged(StatusEvent event)
   {
      System.out.println("userStatusChanged");      
   }         
}
