/*
 * A list of search items that runs on a pool thread: it borrows a pooled HTTP config, runs the
 * HTTP address book search over itself and returns the config afterwards.
 */
package net.rim.protocol.im.service.sametime.addressbook;

import net.rim.protocol.im.service.sametime.SametimeImSession;

public class AddressBookRequestTask extends AddressBookJobList implements Runnable {  
  
  public AddressBookRequestTask() {
    super();
  }          
  
  public AddressBookRequestTask(SametimeImSession service) {
    super(service);
  }    
  
  public AddressBookRequestTask(SametimeImSession service, boolean enabled) {
    super(service, enabled);
  }    
  
  public AddressBookRequestTask(SametimeImSession service, int type) {
    super(service, type);
  }    
  
  /**
   * Constructor
   */
  public AddressBookRequestTask(SametimeImSession service, int type, int contactCount) {
    super(service, type, contactCount);
  }    
  
  public AddressBookRequestTask(SametimeImSession service, int type, int contactCount, boolean enabled) {
    super(service, type, contactCount, enabled);
  }

  public void run() {
    AddressBookHttpConfig config = AddressBookService.borrowConnection(); 
    // borrowConnection gives null when the pool cannot supply a config, and the task then ends
    // without searching.
    if (config != null) {
      try {
        HttpAddressBookSearch.getInstance().search(this,config);
      } finally {
        // Returned after search, whether it completes normally or throws.
        AddressBookService.returnConnection(config);
      }
    }
  }
}
