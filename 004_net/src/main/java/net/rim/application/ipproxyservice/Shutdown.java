package net.rim.application.ipproxyservice;

import net.rim.protocol.iplayer.IPLayerSharedData;

/**
 * Capable of shutting down the BES.
 */
public class Shutdown {

  /**
   * Attempts to shutdown the server
   * 
   * @return <code>true</code> if the shutdown was successfully initiated
   */
  public static boolean shutdown() {
    // The load-test report is generated before the stop is attempted, even if stopping then fails.
    if (IPLayerSharedData.isLoadTesting()) {
      LoadTestResults.generateReport();
    }
    
    boolean success = false;

    IPProxyServiceApplication app =
        IPProxyServiceApplication.getApplication();

    try {
      // Success needs a started application whose stop does not throw; only then is a
      // ShutdownThread launched.
      if (app != null && app.started()) {
        app.stop();
        success = true;
      }
    } catch (Throwable t) {
      System.out.println("Could not stop application : " + t.toString());
    }

    if (success) {
      new ShutdownThread(null).start();
    }

    return success;
  }
}
