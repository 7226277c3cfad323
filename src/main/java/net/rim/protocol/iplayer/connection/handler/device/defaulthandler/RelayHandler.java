/*
 * Relays bytes between a device stream connection and a server packet connection, either directly
 * or, when configuration asks for it, through an HTTP proxy tunnel run by TlsProxyHandler. accept
 * must bind both connections before start, which runs relay on the calling thread until a stream
 * ends, an error stops it or stop clears the shared volatile running flag. The direct loop
 * alternates sides: it drains readable device bytes to the server, then drains readable server
 * bytes to the device. closeStreams runs in relay's finally to release everything. isExpired
 * reports an overdue handshake at most once.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Calendar;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.shared.service.log.LogService;

public class RelayHandler extends AbstractConnectionHandler {
	
	/** Idle Timeout */
	protected static long idleTimeout = 100;
		
	/** Thread Group */
	protected ThreadGroup threadGroup;

	/** Device DataInputStream */
	protected InputStream deviceIn;

	/** Device DataOutputStream */
	protected OutputStream deviceOut;

	/** Server input stream */
	protected InputStream serverIn;

	/** Server output stream */
	protected OutputStream serverOut;

	/** Device Connection */
	protected StreamConnection deviceConnection;

	/** Server Connection */
	protected PacketProtocol connection;

	/** Thread serving our RIMTCP Connection */
	protected java.lang.Thread thread;

	/** Boolean value indicate whether the thread should be running */
	protected volatile boolean running = true;

	/** Buffer size */
	protected int bufferSize = 16384;

	/** Name of the relaying thread */
	protected String threadName;
	/**
	 * Cleared by the first isExpired call that finds the handshake timeout exceeded, so that check
	 * reports expiry at most once per handler.
	 */
	private boolean handshakeCheckPending=true;
	/**
	 * Milliseconds allowed after connect before isExpired reports expiry; zero or less turns the
	 * check off.
	 */
	private long handshakeTimeout;
	
    private static boolean useDirectIfFailed;
  	private static boolean proxyForDeviceTls;
  	/**
  	 * Static, so every new RelayHandler recomputes it from configuration and the result applies to
  	 * all instances.
  	 */
  	private static  boolean useProxyHandler = false;
    
    /** Connection info **/
    private AbstractConnection connectionInfo;
    
    /**
     * Constructor
     */
    public RelayHandler() {
        RimPublicProperties properties = RimPublicProperties.getInstance();
        handshakeTimeout = properties.getLongProperty("IPPP.connection.HandshakeResponseTimeout", 500);
        useDirectIfFailed =  properties.getBooleanProperty("application.handler.http.proxyUseDirectIfFailed", true);
        proxyForDeviceTls = properties.getBooleanProperty("application.handler.tcp.proxyUseForDeviceTLS", false);
        // Example: proxyUseForDeviceTLS=true with proxyUseDirectIfFailed=false gives true; the
        // defaults (false, true) give false and select the direct relay.
        useProxyHandler = (proxyForDeviceTls && !useDirectIfFailed);
    }

	/**
	 * Closes the device streams, the server streams and disconnects the server connection
	 */
	private void closeStreams() {
		running = false;

		// Step 1: close the device streams.
		try {
			// Each stream is closed in its own try so one failing close does not skip the others,
			// and each field is nulled so a second call does nothing.
			if (deviceOut != null) {
				try {
					deviceOut.close();
				} catch (Throwable t) {
					LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,t);
				}

				deviceOut = null;
			}

			if (deviceIn != null) {
				try {
					deviceIn.close();
				} catch (Throwable t) {
					LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,t);
				}

				deviceIn = null;
			}

			// Step 2: tell the connection to close.
			if (connection != null) {

				// The server streams are assigned only on the direct relay path, so on the proxy
				// path they are still null here.
				if (serverOut != null) {
					try {
						serverOut.close();
					} catch (Throwable t) {
						LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,t);
					}

					serverOut = null;
				}

				if (serverIn != null) {
					try {
						serverIn.close();
					} catch (Throwable t) {
						LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,t);
					}

					serverIn = null;
				}

				// The connection is disconnected only after both of its streams are closed.
				connection.disconnect();
				connection = null;
			}
		} catch (Throwable t) {
			LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,t);
		} finally {
			String currentThreadName = Thread.currentThread().getName();
			// On a thread whose name starts with ConnectionsMonitor, the relay thread's name is
			// appended so the log line tells which relay was cleaned up; a name N becomes N-T,
			// where T is threadName.
			if (currentThreadName != null && currentThreadName.startsWith("ConnectionsMonitor")) {
				currentThreadName = currentThreadName + (threadName == null ? "" : "-" + threadName);
			}
			LogHelper.log("TCP Thread: " + currentThreadName + " cleaned up");
		}
	}

	/**
	 * Binds the device and server connections to this handler
	 */
	@Override
	public void accept(Connection2 connection2, PacketProtocol connection, AbstractConnection data) {
		this.connection = connection;
		// Both sides get the same idle timeout, and the relay loop treats an
		// InterruptedIOException from a read as a timeout, so it can switch direction and recheck
		// running.
		this.connection.setTimeOut(idleTimeout);

		// The cast requires the device side to be a StreamConnection; any other Connection2 throws
		// ClassCastException here.
		this.deviceConnection = (StreamConnection) connection2;

		deviceConnection.setTimeOut(idleTimeout);

		this.deviceIn = deviceConnection.getDataInput();
		this.deviceOut = deviceConnection.getDataOutput();

		this.connectionInfo = data;
	}

	
	protected String getDeviceIdentification() {
		// Null until accept has bound a device connection.
		if (deviceConnection == null) {
			return null;
		}
		return deviceConnection.getDeviceIdentificationString();
	}
	
	@Override
	public void start() throws IOException {
		// Relaying runs on the caller's thread, so start returns only after the relay has ended
		// and closeStreams has run.
		relay();
	}

	private void relay() throws IOException {
		// Kept so stop and closeStreams, even when run on another thread, can name this relay
		// thread in their log lines.
		threadName = Thread.currentThread().getName();
		LogHelper.log("TCP Thread: " + threadName + " started");

		int deviceLength;
		// One buffer serves both directions, since every write completes before the next read
		// reuses it.
		byte[] buffer = new byte[bufferSize];

		try {
		// On the proxy path connect is never called; TlsProxyHandler uses only the server's host,
		// port and timeout and returns when its own loop ends.
		if (useProxyHandler) {
			LogHelper.log(LogService.LEVEL_DEBUG, "Using proxyHandler for Device TLS connection.");
			TlsProxyHandler ph = new TlsProxyHandler();
			ph.handle(deviceConnection, deviceIn, deviceOut,deviceConnection.getDeviceIdentificationString(), connection, connectionInfo);
		} else { // default handler
			LogHelper.log(LogService.LEVEL_DEBUG, "Using defaultHandler for Device TLS connection.");
			connection.connect();

			// Set the stream references for our main accept loop
			this.serverOut = connection.getDataOutputStream2();
			// The server streams are fetched only after connect has succeeded.
			this.serverIn = connection.getDataInputStream2();
			int connectionLength;
			while (running) {
				// read from device
				try {
					boolean pending_read;
					// Keeps reading while more device bytes are already available, so a burst is
					// forwarded before the server side is served; a read of 0 moves on at once.
					do {
						pending_read = false;
						deviceLength = deviceIn.read(buffer);
						switch (deviceLength) {
						case -1:
							// End of device stream; the server side is still drained once more
							// before the while condition ends the loop.
							running = false;
							break;
						case 0:
							break;
						default:
							serverOut.write(buffer, 0, deviceLength);
							serverOut.flush();
							if (deviceIn.available() > 0 && running)
								pending_read = true;
							break;
						}
					} while (pending_read);
				} catch (InterruptedIOException e) {
					// Do nothing on timeout
				} catch (SecurityException e) {
					// The device gets an IOException carrying only the message, and continue skips
					// the server side so the loop exits.
					running = false;
					{
						deviceConnection.handleError(new IOException(e.getMessage()));
					}
					continue;
				} catch (EOFException e) {
					running = false;
					continue;
				} catch (IPLayerException ipException) {
					LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,ipException);
					// Only a permanent error ends the relay; a transient one is logged and the
					// server side is still served.
					if (ipException.isPermanent()) {
						running = false;
						continue;
					}
				} catch (Throwable e) {
					LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,e);
					running = false;
					continue;
				}

				// read from connection
				connectionLength = 0;
				try {
					boolean pending_read;
					do {
						pending_read = false;
						// Same draining pattern in the other direction: server bytes go to the
						// device until nothing more is available.
						connectionLength = serverIn.read(buffer);
						switch (connectionLength) {
						case -1:
							running = false;
							break;
						case 0:
							break;
						default:
							deviceOut.write(buffer, 0, connectionLength);
							deviceOut.flush();
							if (serverIn.available() > 0 && running) {
								pending_read = true;
							}
							break;
						}
					} while (pending_read);
				} catch (InterruptedIOException e) {
				} catch (EOFException e) {
					running = false;
				} catch (Throwable e) {
					// Unlike the device side, an unexpected server read error is reported to the
					// device with code 127 and the formatted exception text.
					running = false;
					LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,e);
					{
						// Report unexpected read errors to the device.
						IPLayerException error = new IPLayerException((byte) 127,
								ExceptionFormatter.format(e));
						deviceConnection.handleError(error);
					}
				}
			}
		}
		} catch (IOException e) {
			// Reported here as the caller would, because it could not report it once the device
			// streams are closed below. A timeout stays unreported, as in the caller.
			if (!(e instanceof InterruptedIOException)) {
				deviceConnection.handleError(e);
			}
			// Rethrown after reporting, so the caller still sees the failure; the finally then
			// closes everything.
			throw e;
		} finally {
			// Runs on every exit, including failures from connect or TlsProxyHandler, so streams
			// and the server connection are released.
			closeStreams();
		}
	}

	/**
	 * Stops relaying RIMTCP data
	 */
	@Override
	public synchronized void stop() {
		// Only clears the flag: the relay thread sees it at its next check, which can wait for a
		// pending read to time out. TlsProxyHandler's loop uses its own local flag, so this does
		// not stop the proxy path.
		running = false;
		notifyAll();

		String currentThreadName = Thread.currentThread().getName();
		if (currentThreadName != null && currentThreadName.startsWith("ConnectionsMonitor")) {
			currentThreadName = currentThreadName + (threadName == null ? "" : "-" + threadName);
		}
		LogHelper.log("TCP Thread: " + currentThreadName + " stopped");
	}

   
    
    /**
     * @return the connection
     */
    public PacketProtocol getConnection() {
        return connection;
    }

	
    /**
     * @return the deviceConnection
     */
    public Connection2 getDeviceConnection() {
        return deviceConnection;
    }


    @Override
    public boolean isReadable() {
        return true;
    }
    
    @Override
    public boolean isExpired(long connectTime) {
        // Example: with the default 500 ms timeout and connectTime 1000, a call at time 1600
        // returns true and clears handshakeCheckPending; every later call returns false.
        if (handshakeCheckPending && handshakeTimeout > 0) {
            if (Calendar.getInstance().getTimeInMillis()-connectTime > handshakeTimeout) {
                handshakeCheckPending=false;
                return true;
            }
        }
        return false;
    }
	    
    
}
