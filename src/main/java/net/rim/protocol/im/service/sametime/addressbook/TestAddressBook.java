/*
 * Console driver for AddressBookService. It starts the pools, waits for a key, builds three
 * request lists of display names and submits each list three times. It shuts the service down
 * after a second key and exits after a third.
 */
package net.rim.protocol.im.service.sametime.addressbook;

import java.io.IOException;

public class TestAddressBook {
  
  
  public static void main(String[] args) throws IOException {  

    new AddressBookService();
    AddressBookService.initialize();
    byte[] keypress = new byte[4];
    System.out.println("Press any key to add AB request(s)....");
    System.in.read(keypress);
    
    // One
    
    AddressBookRequestTask abrt1 = new AddressBookRequestTask();
    // The lists are built without a session, and the third is never given a type, so it keeps the
    // default 0.
    abrt1.setState(2);
       
    abrt1.add("testuser2 sample2");
    abrt1.add("Anna Brenner");
    abrt1.add("Beth Castell");
    abrt1.add("Carl Castell");
      
    // Two
    
    AddressBookRequestTask abrt2 = new AddressBookRequestTask();
    abrt2.setState(2);
    
    abrt2.add("Dan Dorsey");
    abrt2.add("Eric Dorsey");
    abrt2.add("Frank Dorsey");  
    abrt2.add("Unknown Dorsey");
  
    // Three
    
    AddressBookRequestTask abrt3 = new AddressBookRequestTask();

    abrt3.add("Gina Brenner");
    abrt3.add("Hank Brenner");
    abrt3.add("Ivan Brenner"); 
    abrt3.add("Jill Brenner");  
    
       
    // The same list objects are submitted repeatedly, so up to three runs of one list can execute
    // at once on the pool's threads.
    AddressBookService.submitTask(abrt1);

    AddressBookService.submitTask(abrt2);
    
    AddressBookService.submitTask(abrt3);
    
    AddressBookService.submitTask(abrt1);

    AddressBookService.submitTask(abrt2);
    
    AddressBookService.submitTask(abrt3);
    
    AddressBookService.submitTask(abrt1);

    AddressBookService.submitTask(abrt2);
    
    AddressBookService.submitTask(abrt3);
    
    byte[] keypress2 = new byte[4];
    System.out.println("Press any key to stop working threads....");
    System.in.read(keypress2);
       
    AddressBookService.shutdown();

    byte[] keypress3 = new byte[4];
    System.out.println("Press any key to exit test program ....");
    System.in.read(keypress3);
    
  }
    
    
   
  }
