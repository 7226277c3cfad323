package net.rim.protocol.iplayer.thread;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.packet.tcp.TcpServerSocket;
import net.rim.security.ssl.SslException;
import net.rim.security.ssl.SslManager;
import net.rim.utility.jobpool.JobPool;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.shared.service.log.LogService;

/**
 * The server packet listener services server push connections. It will open
 * server sockets when needed, and accept connections and pass them on to be
 * processed by a PushConnectionTask.
 */
public class ServerPacketListener extends Thread {

	/** The thread group of the server packet listener */
	private ThreadGroup _tg;

	/** The thread groups of connected clients to the server */
	private ThreadGroup _connectionsTG;

	/** The listen socket for the push messages */
	private ServerSocket _serverSocket;
	
	/**
	 * The backlog applies only to the persistent-connection socket.
	 */
	private static int maxBacklog = 100;
	
	private boolean _persistentConnections;
	private boolean _aclMaskEnabled;

	/**
	 * Used when IPPP.push.listen.tcp.port is not set.
	 */
	private static final String defaultPort = "81";
	
	/**
	 * Constructs the ServerPacketListener
	 * 
	 * @param tg
	 *            The thread group to associated with the ServerPacketListener
	 * @param name
	 *            The name to assign to the ServerPacketListener
	 */
	public ServerPacketListener(ThreadGroup tg, String name) {
		super(tg, name);
		_tg = tg;
		_connectionsTG = new LoggingThreadGroup(_tg, "serverConnectionsThreadgroup");
		
		RimPublicProperties rpp = RimPublicProperties.getInstance();
		_persistentConnections = rpp.getBooleanProperty("WebServer.persistentConnections",false);
		long _aclMask = Long.parseLong(rpp.getProperty("ACL.Mask", "0"));
        // Bit 0x40 of ACL.Mask selects an SSL server socket, e.g. a mask of 65 (0x41) enables it.
        // A non-numeric mask throws from the constructor.
        _aclMaskEnabled = ((_aclMask & 0x40L) != 0);
	}

	/**
	 * Interrupts the ServerPacketListener
	 */
	synchronized public void interrupt() {
		// Closing the socket makes a blocked accept() throw, returning control to run().
		super.interrupt();
		// This should return control to the thread
		if (_serverSocket != null) {
			try {
				_serverSocket.close();
				_serverSocket = null;
			} catch (Throwable e) {
				LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
			}
		}
	}
	
	/**
	 * Creates/opens/starts the serversocket so it can receive push messages.
	 */
	private void openServerSocket() {
		try {
			int push_port = Integer.parseInt(IPLayerRegistry.getProperties().getProperty("IPPP.push.listen.tcp.port", defaultPort));
			if (_serverSocket != null) {
				_serverSocket.close();
			}
			
			// Persistent connections take precedence over the ACL mask.
			if(_persistentConnections){
				_serverSocket = new TcpServerSocket();
				_serverSocket.bind(new InetSocketAddress(push_port), maxBacklog);
			} else if(_aclMaskEnabled){
				try {
					_serverSocket = SslManager.getInstance().createServerSocket(push_port);
				} catch (SslException e) {
					LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
				}
			}else{
				_serverSocket = new ServerSocket(push_port);
			}
			
			if (_serverSocket != null) _serverSocket.setReuseAddress(true);
			
		} catch (InterruptedIOException e) {
			// A failure closes and nulls the socket through interrupt().
			interrupt();
		} catch (IOException e) {
			LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
			interrupt();
		}
	}

	/**
	 * Runs the server packet listener. The accepted sockets are handed
	 * to the job pool for processing.
	 */
	public void run() {
		try {
			LogHelper.logThreadStatus(LogService.LEVEL_DEBUG, getName(),ResourceKeys.startedKey);		
			
			openServerSocket();
			PushConnectionTask pct = null;
			
			// Only layer shutdown ends this loop; interrupt() alone does not.
			while (IPLayerRegistry.isLayerStopping() == false) {
				Socket s = null;
				try {
					
					try {
						if (_serverSocket != null) {
							s = _serverSocket.accept();
						}
						else {
							sleep(2000);
							LogHelper.log(LogHelper.getResource("REOPEN_SERVERSPACKET"));
							openServerSocket();
						}
					}
					catch (SocketException se) {
						sleep(2000);
						LogHelper.log(LogHelper.getResource("REOPEN_SERVERSPACKET"));
						openServerSocket();
					}
					if (s != null) {
						pct = new PushConnectionTask();
						pct.setSocket(s);
						// Each accepted socket gets its own task.
						JobPool.getDefault().tryExecute(pct);
					}
				} catch (InterruptedException e) {
					LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
				} catch (Throwable e) {
					LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
				}
			}
		} catch (Throwable e) {
			LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
		}
		LogHelper.logThreadStatus(LogService.LEVEL_DEBUG, getName(),ResourceKeys.stoppedKey);		
	}

	
}
