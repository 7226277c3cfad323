/*
 * Relays bytes between a stream device connection and a packet transport on the calling thread,
 * blocking until the relay ends. initialize takes the device's streams and sets the timeouts, and
 * start must follow it. start connects the transport and then alternates between copying client
 * input to the server and server input to the client until running becomes false. After that,
 * cleanup closes every stream and disconnects the transport. stop only clears the flag, and the
 * loop sees the change once its current read returns.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Calendar;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.Connection;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.device.DeviceConnection;
import net.rim.protocol.iplayer.device.StreamDeviceConnection;
import net.rim.protocol.iplayer.device.exception.DeviceConnectionException;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.transport.PacketTransport;
import net.rim.utility.formatting.ExceptionFormatter;

public class StreamHandlerBase extends ConnectionHandler
{

    protected StreamDeviceConnection device;
    protected PacketTransport transport;
    protected InputStream clientInput;
    protected OutputStream clientOutput;
    protected InputStream serverInput;
    protected OutputStream serverOutput;
    protected ThreadGroup threadGroup;
    /**
     * Written by stop, which may run on another thread, and by the pump on end of stream or error;
     * checked at the top of each loop pass.
     */
    protected boolean running;
    protected Thread readerThread;
    protected String threadName;
    /**
     * Cleared the first time a handshake timeout is reported, so at most one timeout is ever
     * reported.
     */
    private boolean handshakePending;
    private long handshakeResponseTimeout;
    /**
     * Relay buffer size and so the most bytes moved by a single read, in either direction.
     */
    protected int bufferSize = 16384;
    /**
     * Static and shared by all instances; passed to setTimeOut on both transport and device.
     */
    protected static long sessionTimeout = 100L;

    public StreamHandlerBase()
    {
        running = true;
        handshakePending = true;
        // Defaults to 500; a value of zero or less turns off the handshake timeout check.
        handshakeResponseTimeout = RimPublicProperties.getInstance().getLongProperty("IPPP.connection.HandshakeResponseTimeout", 500L);
    }

    /**
     * Each stream is closed in its own try, so one failing close does not keep the others open.
     * The server streams are closed only while a transport exists.
     */
    private void cleanup()
    {
        running = false;
        try
        {
            if(clientOutput != null)
            {
            	
                try
                {
                    clientOutput.close();

                }
                catch(Throwable Throwable) {
                	IPLayerLogger.logStackTraceOfThrowable(4, Throwable);
                }
                clientOutput = null;
            }
            if(clientInput != null)
            {
                try
                {
                    clientInput.close();
                }
                catch(Throwable tx) {
                	IPLayerLogger.logStackTraceOfThrowable(4, tx);
                }
                clientInput = null;
            }
            if(transport != null)
            {
                if(serverOutput != null)
                {
                    try
                    {
                        serverOutput.close();
                    }
                    catch(Throwable tx) {
                    	IPLayerLogger.logStackTraceOfThrowable(4, tx);
                    }
                    serverOutput = null;
                }
                if(serverInput != null)
                {
                    try
                    {
                        serverInput.close();
                    }
                    catch(Throwable tx) {
                    	IPLayerLogger.logStackTraceOfThrowable(4, tx);
                    }
                    serverInput = null;
                }
                transport.disconnect();
				transport = null;
            }
        }
        catch(Throwable tx) {
        	IPLayerLogger.logStackTraceOfThrowable(4, tx);
        }
        finally {
        // Runs even if the disconnect throws, so the cleaned-up log line is always written.
        String currentThread = Thread.currentThread().getName();
        if (currentThread != null) {
			if (currentThread.startsWith("ConnectionsMonitor")) {
				currentThread += (threadName == null ? "" : "-" + threadName);
			}
		}
		IPLayerLogger.log("TCP Thread: " + currentThread + " cleaned up");
        }
    }

    @Override
    public void initialize(DeviceConnection device, PacketTransport transport, Connection connection)
    {
        this.transport = transport;
        this.transport.setTimeOut(sessionTimeout);
		// The device must be a StreamDeviceConnection, or this cast throws ClassCastException.
		this.device = (StreamDeviceConnection)device;
        this.device.setTimeOut(sessionTimeout);
		// Client streams are captured here and used later by pump.
		clientInput = this.device.getInputStream();
        clientOutput = this.device.getOutputStream();
    }

    protected String getDeviceId()
    {
      if(device == null)
          return null;
      return device.getDeviceIdentificationString();
    }

    @Override
    public void start()
    {
        pump();
    }

    /**
     * Records the current thread's name for the stop and cleanup log lines, then blocks in the
     * relay loop until running is false.
     */
    private void pump()
    {
        threadName = Thread.currentThread().getName();
        IPLayerLogger.log("TCP Thread: " + threadName + " started");
		// One buffer is reused for both directions, since only one direction is copied at a time.
		byte buffer[] = new byte[bufferSize];
        // The transport must be connected before its streams are fetched.
        transport.connect();
        serverOutput = transport.getOutputStream();
        serverInput = transport.getInputStream();
        // Each pass copies client to server first, then server to client. An
        // InterruptedIOException from a read is ignored, so the loop moves on to the other
        // direction.
        while(running)
            {
                try
                {
                    boolean more;
                    do
                    {
                        more = false;
     
                        int read = 0;
                        // 0 means nothing was read this pass, -1 means end of stream and stops the
                        // relay, and any other count is forwarded and flushed.
                        read = clientInput.read(buffer);
                        switch(read)
                        {
                        case 0:
                            break;
    
                        case -1: 
                            running = false;
                            break;
                        
                        default:
                            serverOutput.write(buffer, 0, read);
                            serverOutput.flush();
							 boolean shouldLoop = false;
							// Draining continues while more input is ready. For example, with
							// 20000 bytes waiting, the first read takes up to 16384 and
							// available() > 0 makes the loop read the rest before it switches
							// direction.
							if (clientInput.available() > 0 && running) {
								shouldLoop = true;
							}
							more = shouldLoop;
                            break;
                        }
                    } while(more);
                }
                catch(InterruptedIOException ignored) { }
                catch(SecurityException se)
                {
                    running = false;
                    try {
						// Keeps the IOException handler legal; reportError declares no checked exception
						if (false) {
							throw (IOException) null;
						}
						// The security failure is passed to the device as an IOException carrying
						// the same message.
						device.reportError(new IOException(se.getMessage()));
					} catch (IOException e) {
						IPLayerLogger.logStackTraceOfThrowable(4, e);
					}
                    // continue skips the server-to-client half, and the loop then exits because
                    // running is false.
                    continue;
                }
                catch(EOFException eofe)
                {
                    running = false;
                    continue;
                }
				 catch (DeviceConnectionException bferr) {
					IPLayerLogger.logStackTraceOfThrowable(4, bferr);
					// Only a permanent device error ends the relay. A transient one is logged, and
					// the loop still goes on to the server-to-client half.
					if (bferr.isPermanent()) {
						running = false;
						continue;
					}
				}
                catch(Throwable tx)
                {
                    IPLayerLogger.logStackTraceOfThrowable(4, tx);
                    running = false;
                    continue;
                }
                try
                {
                    boolean more;
                    do
                    {
                        more = false;
                        int read = 0;
                        // Same read rules as the client half, in the opposite direction.
                        read = serverInput.read(buffer);
    
                        switch(read)
                        {
                        case 0:
                            break;
    
                        case -1: 
                            running = false;
                            break;
    
                        default:
                            clientOutput.write(buffer, 0, read);
                            clientOutput.flush();
							 boolean shouldLoop = false;
							if (serverInput.available() > 0 && running) {
								shouldLoop = true;
							}
							more = shouldLoop;
                            break;
                        }
                    } while(more);
                }
                catch(InterruptedIOException ignored) { }
                catch(EOFException eofe)
                {
                    running = false;
                    continue;
                }
                catch(Throwable tx)
                {
                    // Any other failure on the server side stops the relay and reports the
                    // formatted exception to the device.
                    running = false;
                    IPLayerLogger.logStackTraceOfThrowable(4, tx);
                    try {
                    // Keeps the IOException handler legal; reportError declares no checked exception
                    if (false) {
                        throw (IOException) null;
                    }
                    DeviceConnectionException bferr = new DeviceConnectionException((byte)127, ExceptionFormatter.format(tx));
                    device.reportError(bferr);
					} catch (IOException e) {
						IPLayerLogger.logStackTraceOfThrowable(4, e);
					}
                }
            }
    
        // Reached each time the loop ends, whatever ended it.
        cleanup();
    }

    @Override
    public synchronized void stop()
    {
        // Only clears the flag; pump's cleanup closes the streams once its current read returns.
        running = false;
        notifyAll();
        String currentThread = Thread.currentThread().getName();
        if (currentThread != null) {
			if (currentThread.startsWith("ConnectionsMonitor")) {
				currentThread += (threadName == null ? "" : "-" + threadName);
			}
		}
		IPLayerLogger.log("TCP Thread: " + currentThread + " stopped");
    }

    public PacketTransport getTransport()
    {
        return transport;
    }

    public DeviceConnection getDevice()
    {
        return device;
    }

    @Override
    public boolean isDeviceHandler()
    {
        return true;
    }

    @Override
    public boolean isHandshakeTimedOut(long startTime)
    {
        if(handshakePending)
        {
            // Example: startTime 1000, now 1600 and timeout 500 give 600 > 500, so this returns
            // true once and false on every later call.
            if(handshakeResponseTimeout > 0L && Calendar.getInstance().getTimeInMillis() - startTime > handshakeResponseTimeout)
            {
                handshakePending = false;
                return true;
            }
        }
        return false;
    }
}
