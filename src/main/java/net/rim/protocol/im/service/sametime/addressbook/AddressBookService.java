package net.rim.protocol.im.service.sametime.addressbook;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.logging.Logger2;

import org.apache.commons.pool.impl.GenericObjectPool;
import net.rim.shared.service.log.LogService;

/**
 * High level class that services the queries against address book
 */
public class AddressBookService {

  /**
   * These stay null until initialize runs, and shutdown sets them back to null.
   */
  private static ExecutorService submitPool = null; 
  private static ExecutorService secondaryPool = null;
  private static GenericObjectPool connectionPool = null; 
  public static int threadCount = 20;

  /**
   * Method to create the connection pools and surrounding Threadpool
   */
  public static synchronized void initialize() {

  // Read on every call, but existing pools keep the size they were built with.
  threadCount  = RimPublicProperties.getInstance().getIntProperty("improxy.addressbook.threads",
        threadCount);

    if (connectionPool == null) {
      final GenericObjectPool.Config cfg = new GenericObjectPool.Config();
      cfg.maxIdle = threadCount;
      cfg.minIdle = 0;
      cfg.maxActive = threadCount;
      // borrowObject waits up to 1000 ms when all configs are out, then throws; borrowConnection
      // turns that into null.
      cfg.maxWait = 1000L;
      cfg.testOnBorrow = false;
      cfg.testOnReturn = false;
      cfg.testWhileIdle = false;

      connectionPool = new GenericObjectPool(new AddressBookConnectionFactory(), cfg);

      int i = 0;
      // Fill the pool with the HTTP connections
      try {
        // The first failure stops the prefill; the pool then creates more configs on demand, up to
        // maxActive.
        for (i = 0; i < threadCount; i++) {
          connectionPool.addObject();
        }
      } catch (Exception e) {
      }
      
    }

    if (submitPool == null) {
      // The two fixed pools are separate, so secondary tasks do not wait behind primary ones.
      submitPool = Executors.newFixedThreadPool(threadCount);
    }
    
    if (secondaryPool == null) {
      secondaryPool = Executors.newFixedThreadPool(threadCount);
    }
  }

  /**
   * Submit a job to the Primary address book query queue
   */
  public static void submitTask(Runnable task) {
    submitPool.submit(task);
  }

  /**
   * Submit a job to the Secondary address book query queue
   */
  public static void submitSecondaryTask(Runnable task) {
    secondaryPool.submit(task);
  }
  
  /**
   * Borrow an HTTP config from the pool - this method may return null
   */
  public static AddressBookHttpConfig borrowConnection() {
    AddressBookHttpConfig httpConfig = null;
    try {
      httpConfig = (AddressBookHttpConfig) connectionPool.borrowObject();
    } catch (Exception e) {
    }
    return httpConfig;
  }

  /**
   * Return the Connection to the Pool
   */
  public static void returnConnection(AddressBookHttpConfig config) {
    try {
      connectionPool.returnObject(config);
    } catch (Exception e) {
    }
  }

  /**
   * Executors stop first, then the connection pool closes, then a 400 ms pause precedes the search
   * shutdown; any exception silently skips the later steps.
   */
  public static synchronized void shutdown() {
    // Shutdown the Address book query queues
    try {
      if (submitPool != null) {
        submitPool.shutdownNow();
        submitPool = null;
      }
      if(secondaryPool != null) {
        secondaryPool.shutdownNow();
        secondaryPool = null;
      }

      // Shutdown the Address book connections
      if (connectionPool != null) {
        // Returning a config after close throws, and returnConnection ignores that.
        connectionPool.close();
        connectionPool = null;
      }

      Logger2.log(LogService.LEVEL_WARN, "stopAddressBook");
      

      // add a short wait before shutting down the HTTP search
      Thread.sleep(400);

      
    HttpAddressBookSearch.shutdown();
            
    } catch (Exception e) {
    }
  }


}
