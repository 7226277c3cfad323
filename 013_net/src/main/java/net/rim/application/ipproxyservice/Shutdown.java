package net.rim.application.ipproxyservice;

import net.rim.protocol.iplayer.IPLayerSharedData;

/**
 * Stops the running IP Proxy service application.
 */
public class Shutdown {
	/**
	 * Writes the load test report if load testing, then stops the application.
	 *
	 *@return   true if the application was stopped
	 */
	public static boolean shutdown() {
		// The report is written first, even when no application is running or stopping it fails.
		if (IPLayerSharedData.isLoadTesting()) {
			LoadTestResults.generateReport();
		}
		boolean retVal = false;
		IPProxyServiceApplication app = IPProxyServiceApplication.getApplication();
		try {
			if (app != null && app.started()) {
				app.stop();
				retVal = true;
			}
		} catch (Throwable t) {
			System.out.println("Could not stop application : " + t.toString());
		}
		if (retVal) {
			// The shutdown thread starts only after a successful stop.
			ShutdownThread hook = new ShutdownThread(null);
			hook.start();
		}
		return retVal;
	}
}
