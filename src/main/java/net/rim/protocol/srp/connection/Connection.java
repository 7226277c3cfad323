/*
 * Owns a socket to a host and port, authenticates with the relay over it, and offers stream
 * operations that rebuild the link when they fail. Most I/O methods loop: when connected they use
 * the buffered data streams, and when not connected or after an exception they clear connected,
 * then call lock, connect and unlock before trying again. connect only does its work when the lock
 * counter is exactly one; otherwise it waits up to 500 ms and returns, leaving the caller's loop
 * to retry. A shared map of per-server states feeds the "Is Connected" status text, and each
 * successful connect resets device coverage records.
 */
package net.rim.protocol.srp.connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.srp.authentication.SRPauthenticatWithRelayProtocol;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;

/**
 * 
 * This class connects to an SRP server and authenticates with the relay.
 * 
 */
public class Connection implements ConnectionInterface
{
    private Socket socket;
    private String hostName;
    private int portNumber;
    /**
     * Set true only after authentication succeeds, and cleared by any I/O failure so that the next
     * loop pass reconnects.
     */
    private boolean connected;
    /**
     * Set by disconnect; once true, the read methods end with InterruptedIOException on failure
     * instead of sleeping and reconnecting.
     */
    private boolean disconnected = false;
    /**
     * Socket timeout used only while connecting and authenticating; 0, the value when setTimeOut
     * was never called, means no timeout.
     */
    private long timeOut;
    private DataInputStream sins;
    private DataOutputStream souts;
    /**
     * cins and couts are created on the first successful connect and kept across reconnects, so
     * callers holding them keep working after the socket is replaced.
     */
    private InputStream cins;
    private OutputStream couts;
    /**
     * Number of callers currently inside a lock/connect/unlock sequence; connect proceeds only
     * when it equals 1.
     */
    private int lock = 0;
    /**
     * Key for this connection in the status map and the server passed to the relay authenticator.
     */
    private String srpServer;
    
    /**
     * Static, so shared by every instance, yet each constructor call replaces it with a new empty
     * map, so it holds only servers updated since the latest Connection was built.
     */
    private static HashMap<String, Boolean> connectionStatuses;

    public Connection( String srpServer, String hostName, int portNumber )
    {
        this.hostName = hostName;
        this.portNumber = portNumber;
        this.srpServer = srpServer;
        connectionStatuses = new HashMap<>();
    }
    
    /**
     * Stores this server's state, then joins every entry as server=state with commas and trims the
     * last comma; with one entry "a" connected the result is "a=true". Order follows HashMap
     * iteration and is not fixed.
     */
    private static String
            updateConnectionStatus( String srpServer, boolean isConnected )
    {
        connectionStatuses.put( srpServer, isConnected );
        StringBuffer result = new StringBuffer();
        for ( Iterator it =
            connectionStatuses.keySet().iterator(); it.hasNext(); )
        {
            String server = (String) it.next();
            result.append( server ).append( '=' )
            .append( connectionStatuses.get( server ) )
            .append( ',');
        }
        if ( result.length() > 0 )
        {
            result.setLength( result.length() - 1 );
        }
        return result.toString();
    }
    
    /**
     * @return true if authenticated
     */
    private boolean authenticate( DataInputStream ins, DataOutputStream outs )
        throws Throwable
    {
        // The return value is whether the relay accepted the handshake; errors are thrown to
        // connect, which counts them as a failure and waits 60 s.
        SRPauthenticatWithRelayProtocol srpauth =
            new SRPauthenticatWithRelayProtocol( srpServer, ins, outs );
        srpauth.authenticate();
        
        return srpauth.authenticatedWithRelay();
    }

    /**
     * connect is called here under lock(). Unless this caller holds exactly one lock, it
     * waits up to 500 ms and returns, and the loop then retries.
     */
    public int available() throws IOException
    {
        // Any Throwable, including one from a null stream, marks the link down and reconnects,
        // then the loop asks for available again; the disconnected flag is not checked here.
        while ( true )
        {
            try
            {
                return sins.available();
            }
            catch( Throwable t )
            {
                this.connected = false;
                // The try/finally restores the lock counter even when connect throws.
                lock();
                try
                {
                    connect();
                }
                finally
                {
                    unlock();
                }
            }
        }
    }

    /**
     * Closes the input stream and socket but leaves connected and disconnected as they were.
     */
    public void close() throws IOException
    {
        if ( socket != null )
        {
            sins.close();
            socket.close();
        }
    }

    public synchronized void connect() throws IOException
    {
        // Example: two threads each call lock, the counter is 2, both wait up to 500 ms and
        // return, both unlock to 0, and their loops retry. wait releases this monitor, so other
        // synchronized calls can run meanwhile.
        if ( lock != 1 )
        {
            try
            {
                wait( 500 ); // Not the single lock holder; wait briefly and return.
                return;
            }
            catch ( InterruptedException e )
            {
                throw new InterruptedIOException();
            }
        }
        // Keeps trying until authenticated, unless this host turns out not to be the configured
        // current host.
        while ( !connected )
        {
            try
            {
                String localHostName =
                    InetAddress.getLocalHost().getHostName();

                // The property defaults to the local host name, so when it is not set the check
                // below passes.
                String trueRelayServerName =
                    RimPublicProperties.getInstance()
                    .getProperty( "CurrentHostName",
                                   localHostName );

                // Only a host whose short or canonical name matches CurrentHostName connects; any
                // other host stops the whole application and returns without connecting.
                if ( trueRelayServerName.equalsIgnoreCase( localHostName )
                    || trueRelayServerName
                    .equalsIgnoreCase( InetAddress.getLocalHost()
                                       .getCanonicalHostName() ) )
                {
                    StatisticsLogger.setStatusVariable( "LastConnectionAttempt",
                                                        new Date().toString() );
                    if ( socket != null )
                    {
                        // Make sure we close up the socket and streams.
                        souts.close();
                        sins.close();
                        socket.close();
                        socket = null;
                        sins = null;
                        souts = null;
                        connected = false;
                    }

                    socket = new Socket( hostName, portNumber );
                    // Bounds reads during the authentication exchange.
                    socket.setSoTimeout( (int) timeOut );
                    sins = new DataInputStream( new BufferedInputStream( socket
                                                                         .getInputStream() ) );
                    souts = new DataOutputStream( new BufferedOutputStream(
                                                  socket.getOutputStream() ) );

                    if ( authenticate( sins, souts ) )
                    {
                        // Once authenticated, reads block with no timeout, so quiet periods do not
                        // raise timeouts inside the read loops.
                        socket.setSoTimeout( 0 );
                        cins =
                            cins == null ? new ConnectionInputStream( this )
                                            : cins;
                        couts =
                            couts == null ? new ConnectionOutputStream( this )
                                            : couts;
                        connected = true;
                        StatisticsLogger.increment( "SRPConnectionSuccesses" );
                        StatisticsLogger.setStatusVariable( "Is Connected",
                                                            updateConnectionStatus( srpServer, true ) );
                        // Runs after each successful connect, not only the first.
                        DeviceStorage.resetDeviceCoverages();
                    }
                    else
                    {
                        StatisticsLogger.increment( "SRPConnectionFailures" );
                        StatisticsLogger.setStatusVariable( "Is Connected",
                                                            updateConnectionStatus( srpServer, false ) );
                        // On a refused handshake the socket is closed, the thread sleeps 30 s, and
                        // the while loop tries again.
                        socket.close();
                        socket = null;

                        Thread.sleep( 30000 );
                        StringBuffer sb = new StringBuffer();
                        sb.append( "Trying to connect to " ).append( hostName )
                            .append( ':' ).append( portNumber );
                        SRPLogger.log( 4, sb.toString() );
                    }
                }
                else
                {
                    IPProxyServiceApplication.getApplication().stop();
                    return;
                }
            }
            catch ( Throwable t )
            {
                // Reached for any failure, such as name lookup, socket creation or an exception
                // during authentication; it counts a failure and waits 60 s. Only an interrupt
                // during this sleep leaves the loop, as InterruptedIOException.
                try
                {
                    StatisticsLogger.increment( "SRPConnectionFailures" );
                    StatisticsLogger.setStatusVariable( "Is Connected",
                                                        updateConnectionStatus( srpServer, false ) );
                    Thread.sleep( 60000 );
                    StringBuffer sb = new StringBuffer();
                    sb.append( "Trying to connect to " ).append( hostName )
                        .append( ':' ).append( portNumber );
                    SRPLogger.log( 4, sb.toString() );
                }
                catch ( InterruptedException e )
                {
                    throw new InterruptedIOException();
                }
            }
        }
    }

    /**
     * Marks the end as deliberate so read methods stop reconnecting; the streams and socket are
     * closed only when currently connected.
     */
    public synchronized void disconnect() throws IOException
    {
        disconnected = true;
        if ( connected )
        {
            souts.close();
            sins.close();
            socket.close();
            socket = null;
            sins = null;
            souts = null;
            connected = false;
        }
    }

    /**
     * When not connected, it takes the lock, reconnects and tries again. A flush that fails is
     * reported to the caller. The write methods follow the same reconnect pattern.
     */
    public void flush() throws IOException
    {
        while ( true )
        {

            try
            {
                if ( connected )
                {
                    souts.flush();
                    return;
                }
            }
            catch ( Throwable t )
            {
                // connected is still cleared, so the next operation reconnects even though this
                // flush is not retried.
                connected = false;
                SRPLogger.logStackTraceOfThrowable( 1, t );
                throw new IOException( t );
            }

            // Reached only when not connected; after reconnecting the loop tries the flush again.
            lock();
            connect();
            unlock();
        }
    }

    /**
     * Returns null until the first successful connect creates the wrapper.
     */
    public InputStream getInputStream() throws IOException
    {
        return cins;
    }

    public OutputStream getOutputStream() throws IOException
    {
        return couts;
    }

    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Synchronized so the counter change and the check in connect use the same monitor.
     */
    public synchronized void lock()
    {
        lock++;
    }

    public void mark( int readLimit )
    {
        while ( true )
        {
            try
            {
                sins.mark( readLimit );
                return;
            }
            catch ( Throwable t )
            {
                connected = false;
                SRPLogger.logStackTraceOfThrowable( 1, t );
                try
                {
                    lock();
                    connect();
                    unlock();
                }
                catch ( IOException e )
                {
                    // If reconnecting throws, the loop ends quietly and no mark is set.
                    break;
                }
            }
        }
    }

    public boolean markSupported()
    {
        while ( true )
        {
            try
            {
                return sins.markSupported();
            }
            catch ( Throwable t )
            {
                connected = false;
                SRPLogger.logStackTraceOfThrowable( 1, t );
                try
                {
                    lock();
                    connect();
                    unlock();
                }
                catch ( IOException e )
                {
                    break;
                }
            }
        }

        // Reached only when reconnecting threw an IOException.
        return false;
    }

    /**
     * Returns a byte in 0..255; end of stream becomes an EOFException so it takes the same
     * reconnect path as any other failure.
     */
    public int read() throws IOException
    {
        while ( true )
        {
            try
            {
                if ( connected )
                {
                    int value = sins.read();
                    if ( value == -1 )
                        throw new EOFException();
                    return value;
                }
            }
            catch ( Throwable t )
            {
                // After disconnect, a failure ends the call instead of reconnecting.
                if ( disconnected )
                    throw new InterruptedIOException();
                connected = false;
                SRPLogger.logStackTraceOfThrowable( 1, t );
                try
                {
                    // Waits 60 s before reconnecting; an interrupt cuts the wait short and is
                    // ignored.
                    Thread.sleep( 60000 );
                }
                catch ( InterruptedException e )
                {

                }
            }
            // Reached straight away when not connected, with no sleep, or after the wait above.
            lock();
            connect();
            unlock();
        }
    }

    /**
     * Same pattern as read(); an empty array returns 0, since nothing is asked of the stream.
     */
    public int read( byte[] b ) throws IOException
    {
        while ( true )
        {
            try
            {
                if ( connected )
                {
                    int value = sins.read( b, 0, b.length );
                    if ( value == -1 )
                        throw new EOFException();
                    return value;
                }
            }
            catch ( Throwable t )
            {
                if ( disconnected )
                    throw new InterruptedIOException();
                connected = false;
                SRPLogger.logStackTraceOfThrowable( 1, t );
                try
                {
                    Thread.sleep( 60000 );
                }
                catch ( InterruptedException e )
                {

                }
            }
            lock();
            connect();
            unlock();
        }
    }

    public int read( byte[] b, int off, int len ) throws IOException
    {
        while ( true )
        {
            try
            {
                if ( connected )
                {
                    int value = sins.read( b, off, len );
                    if ( value == -1 )
                        throw new EOFException();

                    return value;
                }
            }
            catch ( Throwable t )
            {
                if ( disconnected )
                    throw new InterruptedIOException();
                connected = false;
                SRPLogger.logStackTraceOfThrowable( 1, t );
                try
                {
                    Thread.sleep( 60000 );
                }
                catch ( InterruptedException e )
                {

                }
            }
            lock();
            connect();
            unlock();
        }
    }

    /**
     * Failures here reconnect at once, with no logging, sleep or disconnected check.
     */
    public void reset() throws IOException
    {
        while ( true )
        {
            try
            {
                if ( connected )
                {
                    sins.reset();
                    return;
                }
            }
            catch ( Throwable t )
            {
                connected = false;
            }
                
            lock();
            connect();
            unlock();

        }

    }

    /**
     * Takes effect at the next connect; the current socket keeps the timeout it has.
     */
    public void setTimeOut( long timeOut )
    {
        this.timeOut = timeOut;
    }

    /**
     * Follows the reset pattern: any failure reconnects at once and the skip is tried again.
     */
    public long skip( long n ) throws IOException
    {
        while ( true )
        {
            try
            {
                if ( connected )
                    return sins.skip( n );

            }
            catch ( Throwable t )
            {
                connected = false;
            }

            lock();
            connect();
            unlock();

        }

    }

    /**
     * Each call must pair with an earlier lock, or connect will never see a count of 1.
     */
    public synchronized void unlock()
    {
        lock--;
    }

    /**
     * Bytes go to the buffered souts and reach the socket on flush or when the buffer fills; after
     * a failure the whole write is tried again on the new connection.
     */
    public void write( byte[] b ) throws IOException
    {
        while ( true )
        {
            try
            {
                if ( connected )
                {
                    souts.write( b );
                    return;
                }
            }
            catch ( Throwable t )
            {
                connected = false;
            }

            lock();
            connect();
            unlock();
        }
    }

    public void write( byte[] b, int off, int len ) throws IOException
    {
        while ( true )
        {
            try
            {
                if ( connected )
                {
                    souts.write( b, off, len );
                    return;
                }
            }
            catch ( Throwable t )
            {
                connected = false;
            }
            
            lock();
            connect();
            unlock();
        }
    }

    public void write( int b ) throws IOException
    {
        while ( true )
        {
            try
            {
                if ( connected )
                {
                    souts.write( b );
                    return;
                }
            }
            catch ( Throwable t )
            {
                connected = false;
            }
            
            lock();
            connect();
            unlock();
        }
    }

}
