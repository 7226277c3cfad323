package net.rim.protocol.iplayer.connection.handler.device.defaulthandler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.defaulthandler.logging.DefaultHandlerLogger;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.device.exception.DeviceIOException;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.IPPPTCPChannel;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.transport.tcp.nio.ChannelCallback;

/**
 * This is the main class of the TCP handler. It supports both the Thread-based and the NIO-based implementation.
 *
 */
public class Core implements ConnectionHandler, ChannelCallback {

    /*--------------------------------- Variables --------------------------------*/

    /**
     * The timeout set on the device and protocol streams.
     */
    protected static long STREAM_TIMEOUT = 100;

    /**
     * The ThreadGroup for this thread.
     */
    protected ThreadGroup parentThreadGroup;

    /**
     * The InputStreams.
     */
    protected InputStream deviceInputStream;

    /**
     * The OutputStreams.
     */
    protected OutputStream deviceOutputStream;

    /**
     * Taken from the protocol connection only after connect(). It stays null until start runs.
     */
    protected InputStream protocolInputStream;

    protected OutputStream protocolOutputStream;

    /**
     * The DeviceConnection to use to send this client's application data.
     */
    protected DeviceConnectionInterface deviceConnection;

    /**
     * The ProtocolConnection used to send all generated data.
     */
    protected ProtocolConnection protocolConnection;

    /**
     * The Transport thread.
     */
    protected Thread theThread;

    /**
     * Determines if this thread will continue.
     */
    protected boolean shouldContinue = true;

    /**
     * The amount of bytes back read from the streams.
     */
    protected int BUFFERSIZE = 0x4000;

    /**
     * The name of the pool thread.
     */
    protected String poolThreadName;

    /**
     * the SocketChannel for this handler
     */

    private SocketChannel channel;

    /**
     * the SelectorKey returned with registration of the channel by the selector
     */
    private SelectionKey key;

    /**
     * flag used to signal registration of the handler with the selector
     */
    private boolean registered;

    /**
     * the channel's host address
     */
    private String hostAddress = "";

    /**
     * the channel port
     */
    private int port;

    /**
     * the string to hold the channel connection info for logging purposes
     */

    private String info = "";

    /*--------------------------------- Methods --------------------------------*/

    /**
     * Closes all streams and closes the connection. Also nulls objects previously held.
     */
    private void cleanUP() {
        // The flag is cleared first so the read loops in either mode stop at their next check,
        // even if a close below throws.
        shouldContinue = false;

        // Each close is wrapped on its own so one failing stream does not keep the others open.
        // Each field is nulled, so a repeated cleanUP call skips what is already closed.
        try {
            if ( deviceOutputStream != null ) {
                try {
                    deviceOutputStream.close();
                } catch ( Throwable t ) {
                    IPLayerLogger.logStackTraceOfThrowable( 4, t );
                }
                deviceOutputStream = null;
            }
            if ( deviceInputStream != null ) {
                try {
                    deviceInputStream.close();

                } catch ( Throwable t ) {
                    IPLayerLogger.logStackTraceOfThrowable( 4, t );
                }
                deviceInputStream = null;
            }

            // After the first cleanup the connection is null, so this whole block is skipped.
            if ( protocolConnection != null ) {
                if ( protocolOutputStream != null ) {
                    try {
                        protocolOutputStream.close();
                    } catch ( Throwable t ) {
                        IPLayerLogger.logStackTraceOfThrowable( 4, t );
                    }
                    protocolOutputStream = null;
                }

                if ( protocolInputStream != null ) {
                    try {
                        protocolInputStream.close();
                    } catch ( Throwable t ) {
                        IPLayerLogger.logStackTraceOfThrowable( 4, t );
                    }
                    protocolInputStream = null;
                }
                // In NIO mode, leave the selector and cancel the key before disconnecting, so no
                // further events arrive for this channel.
                if ( protocolConnection.isChannel() ) {
                    IPLayerSharedData.getSelectorThread().unregister( this );
                    if ( key != null ) {
                        key.cancel();
                        key = null;
                    }
                }
                protocolConnection.disconnect();
                protocolConnection = null;
            }
        } catch ( Throwable ex ) {
            IPLayerLogger.logStackTraceOfThrowable( 4, ex );
        } finally {
            String name = Thread.currentThread().getName();
            // For reader threads, the pool thread name is appended so log lines can be tied to the
            // handler that started. It is empty in channel mode, where poolThreadName is never
            // set.
            if ( name != null && name.startsWith( "ConnectionsInputStreamesReader" ) ) {
                name = name + ( poolThreadName == null ? "" : "-" + poolThreadName );
            }
            IPLayerLogger.log( "TCP Thread: " + name + " cleaned up" );
        }
    }

    /**
     * Initializes the data for this Connection handler. Should be called right after a constructor has been called.
     *
     * @param deviceConnection
     *            Connection to the Device streams.
     * @param protocolConnection
     *            Protocol handler used to send/receive information.
     */
    public void initialize(
            DeviceConnectionInterface deviceConnection,
            ProtocolConnection protocolConnection ) {

        this.protocolConnection = protocolConnection;
        // Both timeouts are set before any stream is used. Reads then return periodically, which
        // lets the loops notice shouldContinue. Both arguments must be non-null.
        this.protocolConnection.setTimeOut( STREAM_TIMEOUT );

        this.deviceConnection = deviceConnection;
        this.deviceConnection.setTimeOut( STREAM_TIMEOUT );

        // Device streams are taken here. Protocol streams wait until start, because they are only
        // valid after connect.
        deviceInputStream = this.deviceConnection.getDataInputStream();

        deviceOutputStream = this.deviceConnection.getDataOutputStream();
    }

    /**
     * Attempts to get the pin from the device connection. If device connection is null, null will be returned.
     *
     * @return Returns the identification string of the device.
     */
    protected String getDevicePin() {
        if ( deviceConnection == null ) {
            return null;
        }
        return deviceConnection.getDeviceIdentificationString();
    }

    /**
     * Starts the transport thread.
     * @throws IOException
     *             if there is a problem starting either the channel or the thread
     */
    public void start() throws IOException {
        // In channel mode, events are driven by the selector. Otherwise the blocking loop runs on
        // the calling thread and returns only after cleanup.
        if ( protocolConnection.isChannel() ) {
            startChannel();
        } else {
            startThread();
        }
    }

    /**
     * Start the NIO based transport thread.
     *
     * @throws IOException
     *             if there is a problem starting the channel
     */
    private void startChannel() throws IOException {
        IPLayerLogger.log( IMLogger.getResource( "CHANNEL_STARTING" ) + ":" + deviceConnection.getDeviceIdentificationString() );

        protocolConnection.connect();

        protocolOutputStream = protocolConnection.getDataOutputStream();
        protocolInputStream = protocolConnection.getDataInputStream();

        // isChannel() is taken to mean the connection is an IPPPTCPChannel. Otherwise this cast
        // throws ClassCastException.
        channel = ( (IPPPTCPChannel) protocolConnection ).getChannel();

        // Fails before registration if the socket is already closed, so no selector entry is
        // created for it.
        if ( channel != null && !channel.isConnected() ) {
            throw new IOException( DefaultHandlerLogger.getResource( "CHANNEL_CLOSED" ) );
        }

        hostAddress = protocolConnection.getHostAddress();
        port = protocolConnection.getPortNumber();

        info = hostAddress + ":" + port + ":" + deviceConnection.getDeviceIdentificationString() + ";";

        // Registration may finish later on the selector thread. setRegistered signals it, and
        // writeToChannel waits for that signal.
        IPLayerSharedData.getSelectorThread().register( channel, this );

        shouldContinue = true;

        DefaultHandlerLogger.log( DefaultHandlerLogger.getResource( "CHANNEL_STARTED" ) + deviceConnection.getDeviceIdentificationString() );
    }

    /**
     * Start the thread based transport functionality.
     *
     * @throws IOException
     *             if there is a problem starting the thread
     */
    private void startThread() throws IOException {

        // get the pool thread name if this thread was constructed by the pool
        poolThreadName = Thread.currentThread().getName();

        IPLayerLogger.log( "TCP Thread: " + poolThreadName + " started" );

        // One buffer serves both directions. Each write finishes before the next read, so uses
        // never overlap.
        byte[] buffer = new byte[BUFFERSIZE];

        protocolConnection.connect();

        // Grab the streams from the objects. This must be done after connect is called.

        protocolOutputStream = protocolConnection.getDataOutputStream();
        protocolInputStream = protocolConnection.getDataInputStream();

        // Each pass moves device data to the protocol side, then protocol data to the device. The
        // stream timeouts keep one side from blocking the other.
        while ( shouldContinue ) {
            // First, do device-to-protocol
            try {
                int reads = 0;

                boolean again = false;
                // Reading repeats while more bytes are already buffered, so a burst is forwarded
                // before switching direction.
                do {
                    again = false;

                    int numBytes = deviceInputStream.read( buffer );

                    switch ( numBytes ) {
                        case -1:
                            // End of stream. Exit do loop & set code to exit while loop
                            shouldContinue = false;

                            break;

                        case 0:
                            // Nothing happened.
                            break;

                        default:
                            protocolOutputStream.write( buffer, 0, numBytes );
                            protocolOutputStream.flush();

                            // Data available && no interrupt pending
                            if ( deviceInputStream.available() > 0 && shouldContinue ) {
                                again = true;
                            }
                            break;
                    }
                } while ( again );

            } catch ( InterruptedIOException iioe ) { // NOPMD

            } catch ( SecurityException eSecurity ) {
                // A security failure is reported to the device as an IOException and ends the
                // loop.
                shouldContinue = false;

                try {
                    deviceConnection.sendIOException( new IOException( eSecurity.getMessage() ) );
                } catch ( IOException e ) {
                    IPLayerLogger.logStackTraceOfThrowable( 4, e );
                }
                // continue skips the protocol-to-device half and goes to the loop check, which now
                // exits.
                continue;
            } catch ( EOFException eEOF ) {
                shouldContinue = false;
                continue;
            } catch ( DeviceIOException e ) {
                // this is a lower layers exception that has been forwarded by the device
                IPLayerLogger.logStackTraceOfThrowable( 4, e );
                // Non-permanent device errors are only logged, and the pass goes on to the
                // protocol-to-device half.
                if ( e.isPermanent() ) {
                    shouldContinue = false;
                    continue;
                }
            } catch ( Throwable ioe ) {
                IPLayerLogger.logStackTraceOfThrowable( 4, ioe );

                shouldContinue = false;
                continue;
            }

            // Then, do protocol-to-device
            try {
                int reads = 0;
                boolean again;
                do {

                    again = false;

                    int numBytes = protocolInputStream.read( buffer );

                    switch ( numBytes ) {
                        case -1:
                            // End of stream. Exit do loop & set code to exit while loop
                            shouldContinue = false;
                            break;

                        case 0:
                            // Nothing happened.
                            break;

                        default:
                            deviceOutputStream.write( buffer, 0, numBytes );

                            deviceOutputStream.flush();

                            // If data is available & no interrupt is pending continue the reading
                            if ( protocolInputStream.available() > 0 && shouldContinue ) {
                                again = true;
                            }
                            break;
                    }
                } while ( again );

            } catch ( InterruptedIOException iioe ) { // NOPMD
            } catch ( EOFException e ) {
                shouldContinue = false;
            } catch ( Throwable e ) {
                // Any other failure on the protocol side ends the loop and is forwarded to the
                // device.
                shouldContinue = false;
                IPLayerLogger.logStackTraceOfThrowable( 4, e );
                try {
                    // Forward the failure with its stack trace to the device
                    DeviceIOException ioe = new DeviceIOException( (byte) 127, ThrowableStackTrace.toString( e ) );
                    deviceConnection.sendIOException( ioe );
                } catch ( IOException ioe2 ) {
                    IPLayerLogger.logStackTraceOfThrowable( 4, ioe2 );
                }
            }
        }

        // clean up before we go
        cleanUP();
    }

    /**
     * Stop the transport
     * @throws IOException
     *             if there is a problem stopping the transport
     */
    public synchronized void stop() throws IOException {
        // In thread mode, the loop sees this at its next check, which the stream timeout bounds.
        shouldContinue = false;
        if ( protocolConnection != null && protocolConnection.isChannel() ) {
            // In NIO mode no loop watches the flag, so a drain pass runs instead. With the flag
            // already false, it discards what it reads and then calls cleanUP.
            writeToChannel( new byte[0] );
        }
        String name = Thread.currentThread().getName();
        if ( name != null && name.startsWith( "ConnectionsInputStreamesReader" ) ) {
            name = name + ( poolThreadName == null ? "" : "-" + poolThreadName );
        }
        IPLayerLogger.log( "TCP Thread: " + name + " stopped" );
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.transport.tcp.nio.ChannelCallback#writeToChannel(byte[])
     */
    public void writeToChannel( byte[] b ) throws IOException {
        // The parameter is not used. Data always comes from the device input stream.
        byte[] readBuffer = new byte[BUFFERSIZE];

        try {
            int reads = 0;
            boolean again;
            do {
                again = false;

                // The stream is null after cleanUP, so a call arriving after shutdown reads
                // nothing.
                if ( deviceInputStream == null ) {
                    break;
                }
                int numBytes = deviceInputStream.read( readBuffer );

                switch ( numBytes ) {
                    case -1:
                        // If end of stream, set flag to exit both loops
                        shouldContinue = false;
                        break;

                    case 0:
                        // nothing happened
                        break;

                    default:
                        // If the socket is gone, the bytes just read are dropped.
                        if ( channel == null || !channel.isConnected() ) {
                            again = false;
                            break;
                        }
                        // Once stopping, bytes read are discarded instead of written.
                        if ( shouldContinue ) {
                            // put the bytes we've read from the input stream in a buffer
                            ByteBuffer buff = ByteBuffer.wrap( readBuffer, 0, numBytes );

                            // We have to wait for the handler to get registered with the selector thread.
                            // We should be notified when registration is complete.
                            synchronized ( this ) {
                                try {
                                    // Wait only if not registered
                                    if ( !isRegistered() ) {
                                        // Waits at most 2000 ms for setRegistered's notify. A
                                        // timeout or interrupt falls through to the recheck below.
                                        wait( 2000 ); // Wait 2 seconds.
                                    }
                                } catch ( InterruptedException e ) {
                                    // Do nothing
                                }
                            }
                            // we should be registered now.
                            // Check again to avoid hanging around here forever.
                            if ( !isRegistered() ) {
                                // Breaking out with the flag cleared makes cleanUP run after the
                                // loop.
                                shouldContinue = false;
                                DefaultHandlerLogger.log( 4, info + " Cannot be registered with the selector; the channel will close" );
                                IPLayerSharedData.getSelectorThread().reset();
                                break;
                            }
                            // from here, we're registered.
                            // Write the bytes to the channel
                            while ( buff.hasRemaining() ) {
                                channel.write( buff );
                            }
                        }
                        // Repeats while the device has more bytes already buffered.
                        if ( deviceInputStream.available() > 0 && shouldContinue ) {
                            again = true;

                        } else {
                            again = false;
                        }
                        break;
                }
            } while ( again );
        } catch ( InterruptedIOException iioe ) {
        } catch ( ClosedChannelException ce ) {
            DefaultHandlerLogger.log( 4, ce.getMessage() );
            shouldContinue = false;
        } catch ( EOFException e ) {
            shouldContinue = false;
        } catch ( Throwable ioe ) {
            DefaultHandlerLogger.logStackTraceOfThrowable( 4, ioe );
            shouldContinue = false;
        }
        // Any path that cleared the flag, stop() included, closes everything before returning.
        if ( !shouldContinue ) {// may have been set to false
            cleanUP();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.transport.tcp.nio.ChannelCallback#readFromChannel(byte[])
     */
    public void readFromChannel( byte[] buff ) throws IOException {
        // Write the bytes to the output stream
        // if we are registered
        if ( isRegistered() ) {
            // Bytes that arrive before registration is confirmed shut the handler down instead of
            // being delivered.
            deviceOutputStream.write( buff );
            deviceOutputStream.flush();
        } else {
            shouldContinue = false;
            // close all the resources
            cleanUP();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.transport.tcp.nio.ChannelCallback#closeCallback()
     */
    public void closeCallback() throws IOException {
        String text = DefaultHandlerLogger.getResource( "CHANNEL_LOGOFF" ) + info;
        // The logoff is logged only while the handler was still running, so a close after stop()
        // or a second close is silent.
        if ( shouldContinue ) {
            DefaultHandlerLogger.log( 4, text );
        }
        shouldContinue = false;
        // Only the device output is closed here. The other streams and the selector entry are left
        // for cleanUP.
        deviceOutputStream.flush();
        deviceOutputStream.close();
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.protocol.iplayer.connection.handler.ConnectionHandler#getDeviceIdentificationString()
     */
    public String getDeviceIdentificationString() {
        if ( deviceConnection == null ) {
            // Returns a fixed value instead of null, so callers can use the result directly.
            return "0000000000";
        }
        return deviceConnection.getDeviceIdentificationString();
    }

    /**
     * @return the protocolConnection
     */
    public ProtocolConnection getProtocolConnection() {
        return protocolConnection;
    }

    /**
     * Returns the used device connection.
     * @return deviceConnection the DeviceConnectionInterface which holds the in- and output streams
     */
    public DeviceConnectionInterface getDeviceConnection() {
        return deviceConnection;
    }

    /**
     * @param key
     *            the key to set
     */
    public void setKey( SelectionKey key ) {
        // cleanUP cancels and clears this key when the handler shuts down.
        this.key = key;
    }

    /**
     * @return the key
     */
    public SelectionKey getKey() {
        return key;
    }

    /**
     * @return the channel
     */
    public SocketChannel getChannel() {
        return channel;
    }

    /**
     * @param registered
     *            the registered to set
     */
    public synchronized void setRegistered( boolean registered ) {
        // Wakes the writer waiting in writeToChannel. Both sides hold this object's monitor, so
        // the notify cannot land between its check and its wait.
        this.registered = registered;
        notify();
    }

    /**
     * @return the registered
     */
    public boolean isRegistered() {
        return this.registered;
    }

    /**
     * @return the hostAddress
     */
    public String getHostAddress() {
        return hostAddress;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

}
