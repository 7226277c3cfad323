package net.rim.shared.service.admin;

import java.util.TimerTask;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.SharedLogger;
import net.rim.web.server.service.push.PushService;

/** timer task that shuts down the PushService */
class AdminServiceImpl$1 extends TimerTask {
  /** reference to AdminServiceImpl instance that is running this task */
  private final AdminServiceImpl adminService;
  
  /**
   * class constructor.
   * @param ad
   */
  AdminServiceImpl$1 (AdminServiceImpl ad) {
    adminService = ad;
  }
  
  /** executes the task */
  public void run() {
    try {
      // PUSH is looked up through the application broker on every run. The stored adminService is
      // never read by this task.
      PushService svc = (PushService) IPProxyServiceApplication.getServiceBroker().acquireService ("PUSH");
      svc.shutdown();
    }
    catch (Throwable t) {
      // Any Throwable, Errors included, is caught and logged at level 1, so an escaping exception
      // cannot cancel the Timer thread.
      SharedLogger.log (1, "AdminServiceImpl - pendingTimer: " + t.toString());
    }
  }
}
