/*
 * Keeps one process-wide delayed job pool for address book query tasks. getInstance builds and
 * starts it once, and submitJob2 hands tasks to it. shutdownPool stops it and clears the
 * singleton, so the next getInstance builds a fresh pool.
 */
package net.rim.protocol.im.service.sametime.addressbook;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.logging.Logger2;
import net.rim.utility.jobpool.DelayedJobPool;
import net.rim.shared.service.log.LogService;

public class AddressBookApiPool  {

  /**
   * Static and assigned only by the constructor, so getInstance must run before submitJob2;
   * otherwise the submit fails and the error is only logged.
   */
  private static DelayedJobPool pool;
  private static AddressBookApiPool instance = null;
  public static int threadCount = 20;

  private AddressBookApiPool() {

    // The configured thread count replaces the default of 20 and is also written back to the
    // public static field.
    threadCount  = RimPublicProperties.getInstance().getIntProperty("improxy.addressbook.threads",
        threadCount);
    
    pool = new DelayedJobPool("RetrieveAddressBookAPIPool");
    pool.setPoolSize(threadCount);
    pool.setThreadGroup(Thread.currentThread().getThreadGroup());
    pool.setVerbose(true);
    pool.start();
  }

  public static synchronized AddressBookApiPool getInstance() {
    if (instance == null)
      instance = new AddressBookApiPool();
    return instance;
  }

  /**
   * Submit a query task to the address book queue
   */
  public static void submitJob2(AddressBookApiQueryTask task) {
    try {
      pool.submit(task);
    } catch (Exception e) {
      if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL))  {
        Logger2.log(LogService.LEVEL_ALL, "RetrieveAddressBookAPIPool,submitJob() : " + e.getMessage()); 
      }     
    }    
  }    
  
  /**
   * Shutdown the address book thread pool
   */
  public static void shutdownPool() {
    try {
      if (pool != null) {
        pool.stop();
        pool = null;
      }
      instance = null;
    } catch (Exception e) {
    }
  }

}
