/*
 * Drains a connector child process's stderr so the child does not stall on a full error pipe,
 * logging each line with an "[OCSC-Err]" prefix until end of stream. It reads the process field of
 * the OcsConnectorProcess it is given, so that process should be launched before run starts.
 */
package net.rim.protocol.im.service.ucma;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

class ErrorStreamReader implements Runnable {
	
	final OcsConnectorProcess connector;
	
	ErrorStreamReader(OcsConnectorProcess connector) {
		this.connector = connector;
	}

	/**
	 * Logs each stderr line at level 1 until the process closes its error stream or reading fails.
	 */
	@Override
	public void run() {
		try {
			Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("OCSConnector error output reader started"));
			// If the process is not yet set, the NullPointerException is caught below and logged.
			BufferedReader r = new BufferedReader(new InputStreamReader(connector.process.getErrorStream()));
			String s = null;
			while ((s = r.readLine()) != null) {
				Logger2.log(LogService.LEVEL_ERROR, UcmaLogHelper.formatLogMessage("[OCSC-Err] " + s));
			}
			r.close();
			Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("OCSConnector error output reader closed"));
		} catch (Exception e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
		}
	}
}
