package net.rim.shared.service.admin;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.SharedLogger;
import net.rim.web.server.service.push.PushService;

import torbeto.mirrim.database.ConfigurableService;

/** Admin Timer task for Service to run periodically */
public class AdminServiceImpl$AdminTimerTask extends Thread {
  /** interval to sleep before the first execution of the task */
  private long sleepInterval;
  /** reference to AdminServiceImpl instance that is running this task */
  private final AdminServiceImpl adminService;
  
  /**
   * Read and written only through the synchronized accessors, so a stop request from another
   * thread is seen by the loop.
   */
  private boolean shouldStop;
  
  /**
   * @param ad the AdminServiceImpl running this task
   * @param s initial delay before the first run
   */
  public AdminServiceImpl$AdminTimerTask (AdminServiceImpl ad, long s) {
    adminService = ad;
    this.shouldStop = false;
    sleepInterval = s;
    this.setName ("AdminTimerTask");
  }
  
  /** sets whether the Thread should stop */
  public synchronized void setShouldStop (boolean t) {
    this.shouldStop = t;
  }
  
  /** checks if Thread should stop or not */
  public synchronized boolean getShouldStop() {
    return this.shouldStop;
  }
  
  /** executes the task */
  public void run()  {
    int numProxies = 0;
    
    // wait some time before running the task
    try { 
      // An interrupt during the initial delay is swallowed, and the loop then starts at once.
      Thread.sleep (sleepInterval);
    }
    catch (Exception ie) {
    }
    
    // Stop is checked only between passes. Setting the flag does not interrupt a sleep or end a
    // pass already running.
    while (getShouldStop() == false) {
      try {
        SharedLogger.log (4, SharedLogger.getResource ("ADMIN_TASK_RUNNING"));
        
        // refreshes the public properties
        try {
          // A failure here is ignored so that the remaining refreshes still run in this pass.
          adminService.refreshRimPublicProperties();
        }
        catch (Exception ie) {
        }
        SharedLogger.log (4, SharedLogger.getResource ("ADMIN_TASK_FINISH1"));
        
        
        
        // refreshes list of Server proxies
        adminService.refreshServerProxies();
        SharedLogger.log (4, SharedLogger.getResource ("ADMIN_TASK_FINISH4"));
        
        // refreshes list of proxies and returns their number
        numProxies = adminService.refreshProxies();
        SharedLogger.log (4, SharedLogger.getResource ("ADMIN_TASK_FINISH3") + numProxies);
        
        // refreshes list of server mappings
        adminService.refreshServerMappings();
        SharedLogger.log (4, SharedLogger.getResource ("ADMIN_TASK_FINISH2"));
        
        // refresh the service features
        adminService.refreshServiceFeatures();
  
        SharedLogger.log (4, SharedLogger.getResource ("ADMIN_TASK_FINISH"));
        
        
        // shut down push service if necessary
        ConfigurableService svc = (ConfigurableService) AdminServiceImpl.getBroker (adminService).acquireService ("JDBC");
        // && binds tighter than ||. Push is shut down only when push or pap is enabled, the JDBC
        // service is active, and push was not already shut down.
        if (!Features.hasFeature ("push")
          && !Features.hasFeature ("pap")
          || !svc.isActive()
          || AdminServiceImpl.isPushShutdown (adminService))
        {
          // either push is disabled and/or there is no database connectivity and/or push was already shut down
        }
        else {  // both push and database are enabled. It's safe to shutdown push
          PushService pushService = (PushService) IPProxyServiceApplication.getServiceBroker().acquireService ("PUSH");
          pushService.shutdown();
          SharedLogger.log (4, SharedLogger.getResource ("ADMIN_TASK_FINISH6"));
          // Recording the shutdown stops later passes from shutting push down again.
          AdminServiceImpl.setPushShutdown (adminService, true);
        }
        
        if (!getShouldStop()) { // then sleep for a while
          // While the database is inactive, passes run five times less often; for example, an
          // interval of 60000 ms becomes 300000 ms.
          if (!svc.isActive())
            Thread.sleep (AdminServiceImpl.getAdminTaskInterval (adminService) * 5L);
          else
            Thread.sleep (AdminServiceImpl.getAdminTaskInterval (adminService));
        }
      }
      catch (Throwable t) {
        // Any failure skips the rest of the pass. The loop then backs off for five intervals, and
        // an interrupt during that back-off is ignored.
        SharedLogger.log (1, "AdminServiceImpl.run(): " + t.toString ());
        // back off longer after a failure
        try {
          Thread.sleep (AdminServiceImpl.getAdminTaskInterval (adminService) * 5L);
        }
        catch (InterruptedException ie) {
        }
      }
    }
  }
}
