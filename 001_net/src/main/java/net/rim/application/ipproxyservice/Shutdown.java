/*
 * Stops the running proxy application and then ends the JVM. shutdown() may decline in BES mode,
 * logs off yahoo sessions first, stops the application if started, and only then starts a delayed
 * exit thread.
 */
package net.rim.application.ipproxyservice;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.ippp.packet.MdsMessagePacket;
import net.rim.ippp.a.b.g.yahoo.YahooConnection2;
import net.rim.ippp.a.b.g.yahoo.YahooSharedData;
import net.rim.protocol.iplayer.IPLayerSharedData;

public class Shutdown {

	public static boolean shutdown() {
		// In BES mode shutdown is ignored unless WebServer.ignoreshutdown is explicitly false,
		// since its default here is true.
		if (("BES".equals(System.getProperty("MDSMode")))
				&& (RimPublicProperties.getInstance().getBooleanProperty(
						"WebServer.ignoreshutdown", true))) {
			return false;
		}

        if (IPLayerSharedData.isLoadTesting()) {
            LoadTestResults.generateReport();
        }

		boolean stopped = false;
		if (Features.hasFeature("yahoo")) {
			Hashtable yahooConnections = YahooSharedData.getConnections();
			YahooSharedData.setTraceEnabled(true);
			// send a packet for each connection and log it off
			Enumeration connectionElements = yahooConnections.elements();
			while (connectionElements.hasMoreElements()) {
				YahooConnection2 yahooConnection = (YahooConnection2) connectionElements
						.nextElement();
				MdsMessagePacket message = new MdsMessagePacket();
				message.setUserName(yahooConnection.getUserName());
				// Each user gets a status -1 packet before logoff; a failed logoff is ignored so
				// the remaining connections are still handled.
				message.setStatus(-1);
				message.send();
				try {
					yahooConnection.logoff();
				} catch (IOException ioe) {
				}
			}
			// wait before stopping the application
			try {
				Thread.sleep(10000L);
			} catch (InterruptedException ie) {
			}
		}
		IPProxyServiceApplication app = IPProxyServiceApplication
				.getApplication();
		try {
			if (app != null) {
				if (app.started()) {
					app.stop(false);
					stopped = true;
				}
			}
		} catch (Throwable e) {
			System.out.println("Could not stop application : " + e.toString());
		}
		// True only when a started application stopped without throwing; otherwise no exit thread
		// runs and false is returned.
		if (stopped) {
			new ExitThread().start();
		}
		return stopped;
	}

	private static class ExitThread extends Thread {

		public ExitThread() {
		}

		public void run() {
			try {
				// The delay lets shutdown() return true before System.exit ends the process.
				Thread.sleep(5000L);
			} catch (Exception e) {
			}
			System.exit(0);
		}
	}
}
