/*
 * Relays a device's TLS traffic to a remote server after reading a small binary header from the
 * device connection that names the host, the port and a trust mode. attach must run before run: it
 * reads the untrusted-server and logging properties and keeps the transport whose streams run
 * uses. run parses the header, opens an SSLSocket through either the default or the trust-all
 * factory, and turns certificate or handshake failures into status codes sent back on the
 * transport. It then alternates on one thread, copying pending device bytes to the server and then
 * server bytes to the device, through one shared buffer. This goes on until end of stream, an
 * error, interruption or stop clears running, and then connection_close releases both sides.
 */
package net.rim.ippp.a.b.g.m.r.s.t.bt.ssl;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.transport2.ProtocolElement;
import net.rim.ippp.push.protocol.ProtocolHandler;
import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate.CertificateChainException;
import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate.CertificateParseException;
import net.rim.ippp.a.b.g.m.r.s.t.bt.ssl.handler.TlsLog;
import net.rim.ippp.connection.errors.ProtocolException;
import net.rim.ippp.connection.Connection2;
import net.rim.ippp.app.common.util.format.StackTraces;

/**
 * Tunnels TLS data between a device connection and an SSL socket to the
 * requested server. Data from the client and server is passed on opaquely.
 */
public class SslTunnelHandler implements ProtocolHandler
{
    // Handler poll timeout.
    private static int POLL_TIMEOUT = 100;

    // Socket timeout while the server connection is set up.
    private static int SOCKET_TIMEOUT = 60*1000;

    // buffer size
    private static int BUFFER_SIZE = 8192;
    /**
     * Shared by both copy directions; they run one after the other on the same thread, so each
     * write completes before the buffer is reused.
     */
    private byte[] buffer = new byte[BUFFER_SIZE];

    // Thread group.
    private ThreadGroup threadGroup;

    // device connection:
    private DataInputStream deviceIn;
    private OutputStream deviceOut;

    // normal server connection:
    private InputStream serverIn;
    private OutputStream serverOut;

    // spare streams
    private InputStream spareIn;
    private OutputStream spareOut;

    // network transport details:
    private Connection2 transport;
    private ProtocolElement config;
    /**
     * Cleared by stop, by end of stream on either side and by copy errors, and tested only at the
     * top of each tunnelling pass.
     */
    private boolean running = true;

    private Thread thread;
    private SSLSocket socket;

    private boolean logging  = false;

    // Record types for the TLS handler protocol
    public static final byte TYPE_INIT         = 0x00;
    public static final byte TYPE_ADDRESS      = 0x01;
    public static final byte TRUST_NONE        = 0x02;
    public static final byte TRUST_ALL         = 0x03;

    /**
     * Codes carried to the device in a ProtocolException; unexpected errors use 127, cast inline
     * where they are sent.
     */
    private static final byte STATUS_DENIED    = 0x7d;
    private static final byte STATUS_CERT_ERROR= 0x7e;
    private static final byte STATUS_SSL_ERROR = 0x7c;

    public static final String INSECURE_SSL_REQUEST = LogHelper.getResource("INSECURE_SSL_REQUEST");

    /**
     * Both are built once in the static block; trustAllSocketFactory stays null if building its
     * TLS context fails, because both exceptions are swallowed there.
     */
    private static SSLSocketFactory defaultSocketFactory;
    private static SSLSocketFactory trustAllSocketFactory;
    
    /**
     * allowUntrusted comes from configuration in attach and trustAll from the device header; the
     * trust-all factory is chosen only when both are true.
     */
    private boolean allowUntrusted = false;
    private boolean trustAll = false;

    private String host;
    private int port = 443;

    /**
     * Runs once per class load; the system property is JVM-wide, so it affects URL handling for
     * the whole process, not just this handler.
     */
    static
    {
        // Use the javax.net.ssl.internal.www.protocol handler package for URL protocols.
        System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl.internal.www.protocol");

        defaultSocketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
        
        try
        {
            SSLContext trustAllCtx = SSLContext.getInstance("TLS");
            TrustManager[] trustAllCerts = new TrustManager[]{ 
                new TrustAllManager() 
            };
            // Null key managers and a null random source leave those to the provider defaults;
            // only the trust decision is replaced.
            trustAllCtx.init(null, trustAllCerts, null);

            trustAllSocketFactory = trustAllCtx.getSocketFactory();
        }
        catch (NoSuchAlgorithmException nsaex)
        {
            // SSLContext.getInstance()
        }
        catch (KeyManagementException kmex)
        {
            // SSLContext.init()
        }
    }

    /**
     * Returns null when the static setup failed.
     */
    public static SSLSocketFactory getTrustAllSocketFactory()
    {
        return trustAllSocketFactory;
    }

    /**
     * Attach the SslTunnelHandler to a device connection.
     *
     * @param  transport  The transport to be used
     * @param  resource   the resource that this server handler is attached to.
     */
    public void attach( Connection2 transport, ProtocolElement resource )
    {
        // When no properties instance is available, both flags keep their false defaults.
        RimPublicProperties props = RimPublicProperties.getInstance();
        if ( props != null )
        {
            allowUntrusted = props.getBooleanProperty( "application.handler.tls.allowUntrustedServer", false );
            logging = props.getBooleanProperty( "application.handler.tls.logging", false );
        }
        this.transport = transport;
        this.transport.setTimeOut2( POLL_TIMEOUT );
    }

    /**
     * Run the SSL tunnel
     */
    public void run() throws IOException 
    {
        // Get streams for device connection
        deviceIn = transport.getInputStream();
        deviceOut = transport.getOutputStream();
        // cache the thread for interruption.
        thread = Thread.currentThread();

        Throwable proxyError = null;
        try 
        {
            // Read initialization info from the connection.
            byte tmp = deviceIn.readByte();
            if (tmp != TYPE_INIT) {
                throw new IOException( LogHelper.getResource("MALFORMED_INIT_HEADER") );
            }

            tmp = deviceIn.readByte();
            if (tmp != TYPE_ADDRESS) {
                throw new IOException( LogHelper.getResource("MALFORMED_ADDRESS_HEADER") );
            }
    
            int len = deviceIn.readInt();
            // len comes straight from the device; a negative value makes the allocation throw,
            // which the catch-all handler reports with code 127.
            byte[] bytes = new byte[len];
            deviceIn.readFully(bytes, 0, len);
            // Decoded with the platform default charset.
            host = new String(bytes);

            port = deviceIn.readInt();

            // Values below -1 are rejected here; any other out-of-range port fails when
            // createSocket is called and is reported through the catch-all handler.
            if (port < -1) {
                throw new IOException( LogHelper.getResource("INVALID_DESTINATION_PORT") );
            }

            tmp = deviceIn.readByte();
            if ( tmp != TRUST_ALL && tmp != TRUST_NONE ) {
                throw new IOException( LogHelper.getResource("MALFORMED_TRUSTALL_HEADER") );
            }

            if (tmp == TRUST_ALL ) {
                trustAll = true;
            } else {
                trustAll = false;
            }

            // The default branch adds HTTPS endpoint identification, so the server certificate
            // must match the requested host name as well as chain to a trusted root.
            if (allowUntrusted && trustAll) {
                socket = (SSLSocket)trustAllSocketFactory.createSocket(host, port);
            } else {
                socket = (SSLSocket)defaultSocketFactory.createSocket(host, port);
                SSLParameters sslParams = socket.getSSLParameters();
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                socket.setSSLParameters(sslParams);
            }
            // The long timeout covers the handshake, which the getSession call below starts.
            socket.setSoTimeout(SOCKET_TIMEOUT);

            X509Certificate[] serverCertChain = null;
            try
            {
                // getSession runs the handshake if it has not happened; when the handshake fails
                // the returned session is invalid, so the failure shows up here as
                // SSLPeerUnverifiedException.
                serverCertChain = (X509Certificate[])socket.getSession().getPeerCertificates();
            }
            catch (SSLPeerUnverifiedException spuEx)
            {
                // Without the untrusted-server property, the device receives STATUS_DENIED and the
                // failure is logged.
                if (!allowUntrusted)
                {
                    throw new CertificateParseException(INSECURE_SSL_REQUEST);
                }
                else
                {
                    // Make another attempt to connect using a socket factory that trusts all certificates.
                    SSLSocket untrustedSocket = (SSLSocket)trustAllSocketFactory.createSocket(host, port);
                    try
                    {
                        untrustedSocket.setSoTimeout(SOCKET_TIMEOUT);
                        serverCertChain = (X509Certificate[])untrustedSocket.getSession().getPeerCertificates();
                    }
                    finally
                    {
                        untrustedSocket.close();
                    }

                    if (serverCertChain != null)
                    {
                        throw new CertificateChainException(serverCertChain, host, port);
                    }
                    else
                    {
                        throw new SSLException(LogHelper.getResource("CERTIFICATE_CHAIN_NOT_AVAILABLE"));
                    }
                }
            }
        }
        catch (CertificateChainException ccex)
        {
            // Each setup failure is mapped to one status code before the connection is closed and
            // run returns without tunnelling.
            this.transport.sendError(new ProtocolException(STATUS_CERT_ERROR, ccex.toString()));
            connection_close();
            return;
        }
        catch (CertificateParseException cpex)
        {
            this.transport.sendError(new ProtocolException(STATUS_DENIED, cpex.getMessage()));
            TlsLog.logThrowable( cpex );
            connection_close();
            return;
        }
        catch (SSLException spuex)
        {
            this.transport.sendError(new ProtocolException(STATUS_SSL_ERROR, spuex.toString()));
            connection_close();
            return;
        }
        catch (Throwable t) {

            // Unknown Exception
            try {
                // The stack trace travels as the error text; if sending it fails too, that failure
                // is only logged.
                this.transport.sendError( new ProtocolException ((byte) 127,
                        StackTraces.stackTraceToString(t)) );
            }
            catch (Throwable tt)
            {
                 TlsLog.logThrowable( tt );
            }
            connection_close();
            return;
        }


        // Use the poll timeout for reads while tunnelling.
        socket.setSoTimeout(POLL_TIMEOUT);

        serverIn = socket.getInputStream();
        serverOut = socket.getOutputStream();

        String chunk;
        // Each pass drains the device side and then the server side; neither direction waits for
        // the other to have data.
        while (!thread.isInterrupted() && running)
        {

            try
            {
                // A read that times out throws InterruptedIOException, which is ignored so the
                // pass moves on to the server side.
                int length, result;
                do {
                    result = 0;
                    length = deviceIn.read(buffer);
                    switch(length)
                    {
                        // -1 clears running and falls through to the break shared with 0, ending
                        // this direction's inner loop.
                        case -1:
                            running = false;
                        case 0:
                            break;

                        // Example: a 300-byte read is written and flushed to the server; if
                        // available() then reports more bytes, the do-while reads again before
                        // switching direction.
                        default:
                            chunk = new String(buffer, 0, length);
                            if (logging) {
                                StringBuffer s= new StringBuffer();
                                s.append(LogHelper.getResource("EV_SENDING_SERVER_TO_DEVICE"));
                                s.append(":");
                                TlsLog.log(s.toString());
                                TlsLog.log(chunk);
                            }
                            serverOut.write(buffer, 0, length);
                            serverOut.flush();

                            if( deviceIn.available() > 0 && running)
                                result = 1;
                            break;
                    } // switch length

                }
                while ( result == 1 );

            }
            catch (InterruptedIOException iioex)
            {
               // nothing
            }
            catch (EOFException le)
            {
                // continue skips the server-side copy and returns to the loop test, which now
                // fails.
                running = false;
                continue;
            }
            catch (ProtocolException pe)
            {
                // Only permanent ProtocolExceptions end the tunnel; a transient one falls through
                // to the server-side copy.
                if( pe.isPermanent() )
                {
                    running = false;
                    continue;
                }
            }
            catch(Throwable t)
            {
                running = false;
                continue;
            }

            try
            {
                int length, result;
                do {
                    result = 0;
                    // A server read timeout is a SocketTimeoutException, an
                    // InterruptedIOException, so it is ignored like the device-side timeout.
                    length = serverIn.read(buffer);
                    switch(length)
                    {
                        case -1:
                            running = false;
                        case 0:
                            break;

                        default:
                            chunk = new String(buffer, 0, length);
                            if (logging) {
                                StringBuffer s = new StringBuffer();
                                s.append(LogHelper.getResource("EV_SENDING_DEVICE_TO_SERVER"));
                                s.append(":");
                                TlsLog.log(s.toString());
                                TlsLog.log(chunk);
                            }
                            deviceOut.write(buffer, 0, length);
                            deviceOut.flush();

                            if( serverIn.available() > 0 && running)
                                result = 1;
                            break;
                    } // switch length

                }
                while ( result == 1 );
            }
            catch (InterruptedIOException iioex)
            {
                // nothing
            }
            catch (EOFException le)
            {
                running = false;
            }
            catch(Throwable t)
            {
                // Unlike device-side failures, unexpected server-side errors are also reported to
                // the device with code 127.
                running = false;
                try
                {
                    // Unknown Exception
                    this.transport.sendError( new ProtocolException ((byte) 127,
                            StackTraces.stackTraceToString(t)) );
                 }
                catch ( IOException ioex )
                {
                    TlsLog.logThrowable( ioex );
                }
            }
        } // while running

        // Reached on every exit from the tunnelling loop.
        connection_close();
    }

    /**
     * Stop executing the SSL Tunnel handler.
     *
     * @exception IOException
     */
    public synchronized void stop() throws IOException
    {
        // Only sets the flag; run notices it at its next loop test, after the current reads return
        // or time out.
        running = false;
    }

    /**
     * Closing the socket also closes serverIn and serverOut; any failure is logged and swallowed,
     * so callers never see the declared IOException from here.
     */
    public void connection_close() throws IOException
    {
        try
        {
            if( deviceOut != null)
                deviceOut.close();

            deviceOut = null;
            deviceIn = null;

            if( socket != null )
                socket.close();

            serverIn = null;
            serverOut = null;
        }
        catch(Throwable t)
        {
            TlsLog.logThrowable( t );
            return;
        }
    }
}
