package net.rim.application.ipproxyservice;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.ippp.service.gateway.im.yahoo.YahooConnection;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.packet.MdsMessagePacket;

/**
 * A single place for managing the shutdown process, so that one time processing
 * and cleanup can be done during shutdown instead of only stopping the application.
 */

public class Shutdown {
	/**
	 * Order: load-test report, Yahoo logoffs, application stop, then a delayed exit. Returns true
	 * only when the application was actually stopped.
	 */
	public static boolean shutdown() {
		if (LowerLayerRegistry.isLoadTestEnabled()){
			net.rim.application.ipproxyservice.LoadTestResults.generateReport();
		}
	    boolean stopped = false;

	    if (Features.hasFeature("yahoo")) {
		    // Perform yahoo clean up...        
		    Hashtable connectionTable = YahooSharedData.getConnections();
		    YahooSharedData.setConnecting(true);
		    for (Enumeration enumeration = connectionTable.elements(); enumeration.hasMoreElements();) {
		        YahooConnection conn = (YahooConnection) enumeration.nextElement();
		
		        MdsMessagePacket packet = new MdsMessagePacket();
		        packet.setDeviceId(conn.getDeviceId());
		        packet.setSequence(-1);
		        packet.send();            
		
		        try { conn.sendLogoff(); } catch (IOException ignored) { /* probably the server already went away. */ }
		    }
		
		    // wait 10 seconds
		    try { Thread.sleep(10000); } catch (InterruptedException ignored) { /* problem sleeping for 10000 milliseconds */ }
	    }

	    IPProxyServiceApplication app = IPProxyServiceApplication.getApplication();
	    try {
		    // stopped stays false if there is no application, it was never started, or stop threw.
		    // In those cases no exit is scheduled.
		    if (app != null && app.started()) {
		        app.stop();
		        stopped = true;
		    }
	    } catch (Throwable th) {
	        System.out.println("Could not stop application : " + th.toString());
	    }

	    if (stopped) {
		    // start a timer for 5 seconds and exit afterwards.
		    // this gives the threads enough time to exit.
		    Thread exitThread = new Thread() {
		        public void run() {
		            // sleep for 5000 milliseconds
			        try { sleep(5000); } catch (Exception ignored) { /* problem sleeping */ }
		            System.exit(0);
		        }
		    };
		
		    exitThread.start();
	    }

		return stopped;
	}
}
