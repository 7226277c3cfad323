/*
 * Asks the Sametime user info service for a fixed set of contact attributes for each contact id.
 * It then waits for the listener to collect the replies and hands any users the listener reports
 * as failed to the session's HTTP address book sync. An AddressBookListener is registered before
 * the queries and removed in the finally block however run ends, so no run leaves its listener on
 * the session's user info service.
 */
package net.rim.protocol.im.service.sametime.addressbook;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.userinfo.UserInfoService;

import java.util.Iterator;
import java.util.Set;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.BuddyListController;
import net.rim.protocol.im.service.sametime.SametimeImSession;
import net.rim.protocol.im.service.sametime.listeners.AddressBookListener;
import net.rim.shared.service.log.LogService;

public class AddressBookApiQueryTask implements Runnable {
  
  SametimeImSession service = null;
  Set contacts = null;
 
  public AddressBookApiQueryTask(SametimeImSession service, Set contacts) {
    this.service = service;
    this.contacts = contacts;
  }
  
  public void run() {
    

    // Without a session there is no user info service to query, so the task does nothing.
    if (service == null) {     
        return;
    }
  
    
    UserInfoService userInfoService = service.getUserInfoService();
    AddressBookListener addressBookListener = new AddressBookListener(service);
    addressBookListener.setRequestedUsers(contacts);
    // Registered before any query is sent, so no reply arrives while no listener is attached.
    userInfoService.addUserInfoListener(addressBookListener);
   
    BuddyListController bc = service.getContactManager();

    String[] names = { "MailAddress", "CellPhone", "HomePhone", "OfficePhone", "Telephone","HomeAddress","HomeCity","HomeState", "HomeZip", "WorkAddress",
                       "WorkCity", "WorkState", "WorkZip"};
    long st = System.currentTimeMillis();
    try {
      for (Iterator it = contacts.iterator(); it.hasNext();) {
         // Checked before each contact, so a logout stops further queries; the finally block still
         // removes the listener.
         if (!service.isLoggedIn()) {
             return;
         }

        String userId = (String) it.next();
        // A distinguished name is cut down to its common name, e.g. "CN=jdoe/OU=Sales" gives
        // "jdoe"; other ids are queried as given.
        if (userId.startsWith("CN=")) {
          userId = userId.substring(3, userId.indexOf("/"));
        }
        else {
          if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))  {
            Logger2.log(LogService.LEVEL_ALL, "Don't know .... : ");             
          }
        }
        try {
          userInfoService.queryUser((STUser) bc.lookupUser(userId), names);
        } catch (Exception e) {        
          if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))  {
            Logger2.log(LogService.LEVEL_ALL, "Address Book with API : " + e.getMessage());            
          }
          // One failed query ends the whole run, so no later contact is queried and no HTTP
          // fallback happens.
          return;
        }       
      }
      addressBookListener.flushUpdates();
      // if not completed then wait
      if (addressBookListener.isDone()) {              
      } else {
        synchronized (addressBookListener) {                         
          try {
            // Waits at most six seconds for the listener to finish; an interrupt just ends the
            // wait early, and the run goes on with whatever results the listener holds.
            addressBookListener.wait(6000L);            
          } catch (InterruptedException e) {
          }
        }                 
      }
      long ed = System.currentTimeMillis();          
      if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))  {  
        // Integer division reports whole seconds, so 2500 ms prints as 2.
        Logger2.log(LogService.LEVEL_ALL, "Address Book with API took : " + (ed - st) / 1000L + " second for " + contacts.size() + " contacts");                         
      }
    
      // stop if the session logged out meanwhile
      if (!service.isLoggedIn()) {
          return;
      }
             
       // get the failed users
      Set failed = addressBookListener.getFailedUsers();
      if (failed != null && !failed.isEmpty()) {
         if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))  {
           Logger2.log(LogService.LEVEL_ALL, "Sending " + failed.size() + "  contacts to HTTP AddressBook.");     
         }

        // attempt to sync with HTTP the failed users
        service.syncAddressBookViaHttp(failed);
      }
      
    
    } finally {
      if(addressBookListener != null){
        if(userInfoService != null) {
          userInfoService.removeUserInfoListener(addressBookListener);
        }
        addressBookListener =null;
      }
    }  
    

    
    
    
  }
}
