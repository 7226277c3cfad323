/*
 * Serves one accepted push socket on the current thread. It refuses work while the database is
 * unavailable. It reads a ConnectionHeader from the socket and gives it a fresh numeric ID. It
 * binds the header's protocol connection to the same socket and registers an IPLayerConnection
 * under that ID before running it. setSocket must come before run. With no socket, getInputStream
 * fails and the Throwable branch handles it.
 */
package net.rim.protocol.iplayer.thread;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.IPLayerConnection;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.web.server.service.push.PushConnectionLimitException;

import torbeto.mirrim.database.DatabaseStatus;
import torbeto.mirrim.database.ConnectionHeader;
import torbeto.mirrim.database.IdGenerator;

public class PushConnectionThread implements Runnable
{
	private Socket socket;

	public Socket getSocket()
	{
		return socket;
	}

	public void run()
	{
		try
		{
			if (!DatabaseStatus.isAvailable())
			{
				// Caught by the Throwable branch below, so the refusal is logged and the socket is
				// closed. Stopped is still logged, although Started never was.
				throw new PushConnectionLimitException();
			}

			IPLayerLogger.logThreadStatus(4, Thread.currentThread().getName(), IPLayerLogConstants.Value_Started);

			DataInputStream dataInputStream = new DataInputStream(this.socket.getInputStream());
			ConnectionHeader header = new ConnectionHeader(dataInputStream);
			// The connection key is the ID's decimal text, so an ID of 42 gives the key "42".
			int connectionID = IdGenerator.nextId();
			String connectionName = header.getName();
			String connectionKey = String.valueOf(connectionID);
			header.getProtocolConnection().bindTo(this.socket);

			IPLayerConnection connection = new IPLayerConnection(connectionKey);
			connection.initialize(connectionID, connectionName);
			connection.setConnectionHandlerName(header.getConnectionHandlerName());
			connection.setProtocolConnection(header.getProtocolConnection());

			// Registered before run, so the connection is in the shared table while it runs. This
			// method never removes it.
			IPLayerSharedData.addConnection(connectionKey, connection);

			// Runs synchronously, so the counter is raised only when run returns without throwing.
			connection.run();

			StatisticsLogger.increment("PushConnections");
		}
		catch (InterruptedIOException e)
		{
			// An interrupted read closes the socket without logging a stack trace.
			closeSocket();
		}
		catch (Throwable e)
		{
			IPLayerLogger.logStackTraceOfThrowable(1, e);
			closeSocket();
		}
		// Reached on every path, because neither catch rethrows.
		IPLayerLogger.logThreadStatus(4, Thread.currentThread().getName(), IPLayerLogConstants.Value_Stopped);
	}

	public void setSocket(Socket inSocket)
	{
		socket = inSocket;
	}

	/**
	 * Skips a null socket and ignores errors from close.
	 */
	private void closeSocket()
	{
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

}
