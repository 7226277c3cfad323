/*
 * Runnable that stops a started application in order: the job pool, a stop event log, the shared
 * services, then any tunnel server, and finally clears its started flag.
 */
package net.rim.application.ipproxyservice;

import net.rim.shared.StatisticsLogger;
import net.rim.utility.threading.JobPoolManager;

class ApplicationStopper implements Runnable {
  private final IPProxyServiceApplication application;

  ApplicationStopper(IPProxyServiceApplication application) {
    this.application = application;
  }

  public void run() {
    try {
      // Does nothing when not started; if any step throws, the Throwable is swallowed and later
      // steps, including clearing the flag, are skipped.
      if (IPProxyServiceApplication.isStarted(application)) {
        JobPoolManager.stop();

        StatisticsLogger.logEvent("EV_MDS_STOPPED",
          new String[0]);
        IPProxyServiceApplication.getServiceManager().stopServices();

        if (IPProxyServiceApplication.getTunnelServer(application) != null) {
          IPProxyServiceApplication.getTunnelServer(application).shutdown();
        }
        IPProxyServiceApplication.setStarted(application, false);
      }
    } catch (Throwable t) {
      // Ignore
    }
  }
}
