/*
 * Runs when a child connection's read timeout fires. It counts the timeout and reports a timed-out
 * IOException through the child listener, which writes an error response to the device. It then
 * stops the connection's handler.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import java.io.IOException;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.log.LogService;

class ConnectionTimeoutTask implements Runnable
{
	final AbstractConnection connection;
	final ConnectionChannel deviceChannel;
	final MultiGetChildListener listener;
	
	ConnectionTimeoutTask(MultiGetChildListener listener, AbstractConnection connection, ConnectionChannel deviceChannel)
	{
		this.listener = listener;
		this.connection = connection;
		this.deviceChannel = deviceChannel;
	}

	@Override
	public void run() {
		StatisticsLogger.increment("ConnectionTimeout");

		String msg = LogHelper.getResource("CONNECTION_TIMED_OUT");
		connection.setPersistent(true);
		try {
			// send an error response carrying the "Connection Timed Out" message
			listener.reportError(new IOException(msg), deviceChannel, connection);
		} finally {
			// The stop sits in finally, so the handler is stopped even if reportError throws. An
			// IOException from stop is only logged at debug level.
			try {
				connection.getHandler().stop();
			} catch (IOException ioe) {
				LogHelper.log(LogService.LEVEL_DEBUG, ioe.getMessage());
			}
		}

	}

}
