/*
 * Relays bytes between a device stream channel and a TLS socket opened to a host and port that the
 * device names. initialize must be called first to store the channel and give it a 100 ms timeout.
 * start then parses a tagged header, picks a verifying or trust-all socket and forces the
 * handshake. On any setup failure it sends one error packet and cleans up. Once the session is
 * verified, start loops on the calling thread, draining device-to-server and then server-to-device
 * through one shared buffer, and relies on short read timeouts to switch direction. The loop ends
 * on end of stream, an error, interruption of that thread, or stop().
 */
package net.rim.protocol.iplayer.connection.handler.device.tls;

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
import net.rim.protocol.iplayer.channel.Channel;
import net.rim.protocol.iplayer.channel.StreamChannel;
import net.rim.protocol.iplayer.channel.error.ChannelException;
import net.rim.protocol.iplayer.connection.ConnectionDescriptor;
import net.rim.protocol.iplayer.connection.handler.BaseHandler;
import net.rim.protocol.iplayer.connection.handler.device.https.CertificateChainException;
import net.rim.protocol.iplayer.connection.handler.device.https.UntrustedServerException;
import net.rim.protocol.iplayer.connection.handler.device.tls.logging.TlsLog;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.core.Packet;
import net.rim.shared.service.admin.ConfigScopes;
import net.rim.utility.formatting.ThrowableFormatter;

/**
 * Class TlsSocketHandler relays data between the device connection and a TLS
 * connection to the host/port requested by the device.
 * 
 * First the init data with destination host and port is read from the device.
 * Next a TLS connection is made to the host/port specified. Then both streams
 * are polled for data to read and write.
 */
public class TlsSocketHandler extends BaseHandler
{

    /** The short timeout used on the device connection and when polling the server */
    private static int connectTimeout = 100;

    /** The socket timeout used while the TLS session is being established */
    private static int socketTimeout = 60000;

    /** The size of the copy buffer */
    private static int bufferSize = 8192;

    /** The buffer used when copying between the device and the server */
    private byte[] buffer = new byte[bufferSize];

    /** Data input for reading from the device */
    private DataInputStream deviceInput;

    /** Output for writing to the device */
    private OutputStream deviceOutput;

    /** Input for reading from the server */
    private InputStream serverInput;

    /** Output for writing to the server */
    private OutputStream serverOutput;

    /** The raw connection with the device */
    private StreamChannel connection;

    /** Whether this handler is running or not */
    private boolean running = true;

    /** The thread running this handler */
    private Thread thread;
    
    /** The Socket retrieved from the SSL Socket Factory **/
    private SSLSocket socket;

    /** If logging is enabled */
    private boolean logging;

    //The tags for the properties sent in the connection packet. 
    public static final byte TAG_INIT = 0;
    public static final byte TAG_ADDRESS = 1;
    /**
     * The third header byte is 2 for normal verification or 3 for trust-all; any other value
     * rejects the header.
     */
    public static final byte TAG_UNTRUSTED = 2;
    public static final byte TAG_TRUST_ALL = 3;

    //Error codes for error packets sent to the device

    private static final byte ERROR_CODE_PROMPT = 125;
    /**
     * These codes go out in ChannelException packets: 124 for TLS errors, 125 when verification
     * fails and trust-all is not allowed, and 126 with the server's chain when it is; other setup
     * and relay failures use 127.
     */
    private static final byte ERROR_CODE_CERTIFICATE = 126;
    private static final byte ERROR_CODE_SSL = 124;
    /**
     * Resolved once at class load and used as the message of the UntrustedServerException that is
     * reported with code 125.
     */
    public static final String INSECURE_SSL_MESSAGE = IPLayerLogger.getResource("INSECURE_SSL_REQUEST");

    static
    {
        // Sets a JVM-wide system property at class load that names the package searched for URL
        // protocol handlers, so it affects URLs created anywhere in the process.
        System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl.internal.www.protocol");
    }

    //The default and the trust-all socket factories.
    private static SSLSocketFactory socketFactory;
    private static SSLSocketFactory trustAllSocketFactory;
    /**
     * Set from the device header, but it only takes effect together with the per-destination
     * allowUntrustedServer setting.
     */
    private boolean trustAll = false;

    /** The host to connect to **/
    private String host;

    /** The port to connect to */
    private int port = 443;

    static
    {
        // Both factories are static and shared by all handlers; the default one verifies
        // certificates against the JVM's default trust settings.
        socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // If the TLS context cannot be created or initialized, the exception is swallowed and
        // trustAllSocketFactory stays null, so a later call through it throws and ends up in
        // start's generic catch.
        try
        {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[] { new TrustAllManager() }, null);
            trustAllSocketFactory = sc.getSocketFactory();
        }
        catch(NoSuchAlgorithmException e)
        {
        }
        catch(KeyManagementException e)
        {
        }
    }

    /**
     * Returns null when the static initializer could not build the trust-all factory.
     */
    public static SSLSocketFactory getTrustAllSocketFactory()
    {
        return trustAllSocketFactory;
    }


    @Override
    public void initialize(final Channel connection, final Packet firstPacket, final ConnectionDescriptor connectionDescription)
    {
        //check if logging is enabled at this time
        RimPublicProperties properties = RimPublicProperties.getInstance();
        if(properties != null)
        {
            // Read per handler at initialize time, so a property change affects only connections
            // created afterwards; without a properties instance logging stays false.
            logging = properties.getBooleanProperty("application.handler.tls.logging", false);
        }
        this.connection = (StreamChannel)connection;
        // The 100 ms timeout makes device reads in the relay loop return quickly so the loop can
        // turn to the server side.
        this.connection.setTimeOut(connectTimeout);
    }

    @Override
    public void start() throws IOException
    {
        //Initialize our device streams
        deviceInput = connection.getDataInputStream();
        deviceOutput = connection.getDataOutputStream();

        // Stored so the relay loop stops when this thread is interrupted.
        thread = Thread.currentThread();
        
        try
        {
            // Header layout is byte 0, byte 1, int host length, that many host bytes, int port,
            // then byte 2 or 3; for example, host "a.b" on port 443 with trust-all is 00 01
            // 00000003 'a' '.' 'b' 000001BB 03.
            byte itemTag = deviceInput.readByte();
            if(itemTag != TAG_INIT)
            {
                // Header IOExceptions are handled by the generic catch below and reported with
                // code 127.
                throw new IOException(IPLayerLogger.getResource("MALFORMED_INIT_HEADER"));
            }
            
            itemTag = deviceInput.readByte();
            if(itemTag != TAG_ADDRESS)
            {
                throw new IOException(IPLayerLogger.getResource("MALFORMED_ADDRESS_HEADER"));
            }
            
            //Get the host length
            int length = deviceInput.readInt();
            
            //Get the host name and set it.
            byte[] hostArray = new byte[length];
            // readFully blocks until all length bytes arrive or throws EOFException; a negative
            // length already fails when the array is allocated, which also lands in the generic
            // catch.
            deviceInput.readFully(hostArray, 0, length);
            // Decoded with the platform default charset.
            host = new String(hostArray);
            
            //Get the port number.
            port = deviceInput.readInt();
            // Only values below -1 are rejected here; other out-of-range ports are left to socket
            // creation to reject.
            if(port < -1)
            {
                throw new IOException(IPLayerLogger
                    .getResource("INVALID_DESTINATION_PORT"));
            }

            //Get if we should trust all certificates or not.
            itemTag = deviceInput.readByte();
            if(itemTag == TAG_TRUST_ALL || itemTag == TAG_UNTRUSTED)
            {
                if (itemTag == TAG_TRUST_ALL)
                {
                    trustAll = true;
                }
                else
                {
                    trustAll = false;
                }
            }
            else
            {
                throw new IOException(IPLayerLogger.getResource("MALFORMED_TRUSTALL_HEADER"));                
            }
         
            //Get our allow "trust-all" property.
            boolean allowTrustAll = RimPublicProperties.getInstance().getMDSConfiguration().getConfig(ConfigScopes.DESTINATION, host + ":" + port).
                getMDSPropertyConverter().getBooleanProperty("application.handler.tls.allowUntrustedServer", false);
            
            //If we need to trust all, and its allowed, use the all trusting factory
            if(allowTrustAll == true && trustAll)
            {
              // Trust-all is used only when the device asked for it and the destination's
              // allowUntrustedServer setting permits it; that setting is looked up under
              // "host:port" and defaults to false.
              socket = (SSLSocket) trustAllSocketFactory.createSocket(host, port);   
            }
            else
            {
              //perform normal TLS checking.
              socket = (SSLSocket) socketFactory.createSocket(host, port);         
              // Endpoint identification makes the handshake also check that the certificate
              // matches host, not only that it chains to a trusted root.
              SSLParameters sslParams = socket.getSSLParameters();
              sslParams.setEndpointIdentificationAlgorithm("HTTPS");
              socket.setSSLParameters(sslParams);
            }
            // The 60 s timeout bounds the handshake that getSession triggers below.
            socket.setSoTimeout(socketTimeout);
            // getSession performs the handshake; when it fails, the returned session has no
            // verified peer and getPeerCertificates throws SSLPeerUnverifiedException.
            try
            {               
               //Grab the chain; fails if the server could not be verified.
               X509Certificate[] chain = (X509Certificate[]) socket.getSession().getPeerCertificates();
            }
            //There was a TLS verification error
            catch(SSLPeerUnverifiedException e)
            {
               
                //If TrustAll isn't enabled throw an exception. 
               if(allowTrustAll == false)
               {
                 // This is thrown inside the outer try, so the UntrustedServerException catch
                 // below reports it with code 125.
                 throw new UntrustedServerException(INSECURE_SSL_MESSAGE);                   
               }
               //Otherwise reconnect with the trust all factory to fetch the chain.
               
               SSLSocket trustAllSocket = (SSLSocket) trustAllSocketFactory.createSocket(host, port);
               X509Certificate[] chain;
               try
               {
                   // The second connection only fetches the chain, and finally closes it whether
                   // or not its handshake succeeds.
                   trustAllSocket.setSoTimeout(socketTimeout);
                   //Store the chain
                   chain = (X509Certificate[]) trustAllSocket.getSession().getPeerCertificates();
               }
               finally
               {
                   trustAllSocket.close();
               }

               if(chain != null)
               {
                     // Reported by the CertificateChainException catch as code 126 with the chain,
                     // host and port; the first socket is closed later by cleanUp.
                     throw new CertificateChainException(chain, host, port);             
               }
               else
               {
                      throw new SSLException(IPLayerLogger.getResource("CERTIFICATE_CHAIN_NOT_AVAILABLE"));
               }
            }
        }
        catch(CertificateChainException e)
        {
            // Each setup failure path sends one error packet, releases everything through cleanUp
            // and returns without entering the relay loop.
            ChannelException errorPacket = new ChannelException
                    (ERROR_CODE_CERTIFICATE, e.toString());
            
            connection.sendError(errorPacket);
            cleanUp();
            return;            
        }

        catch(UntrustedServerException e)
        {
            ChannelException errorPacket = new ChannelException
                    (ERROR_CODE_PROMPT, e.getMessage());
            connection.sendError(errorPacket);
            TlsLog.logStackTraceOfThrowable(e);
            cleanUp();
            return;
        }
        //catch errors such a handshake failure.
        catch(SSLException e)
        {
            // Catches any SSLException that escapes the inner handling, including the
            // missing-chain case, and reports it with code 124.
            ChannelException errorPacket = new ChannelException(
                    ERROR_CODE_SSL, e.toString());
            connection.sendError(errorPacket);
            cleanUp();
            return;
        }
        //catch any other errors
        catch(Throwable e)
        {
            ChannelException errorPacket;
            try
            {
                // The send is guarded on its own because the channel itself may be what failed;
                // cleanUp runs either way.
                errorPacket = new ChannelException((byte) 127
                    , ThrowableFormatter.format(e));
                connection.sendError(errorPacket);

            }
            catch(Throwable t)
            {
                TlsLog.logStackTraceOfThrowable(t);
            }
            cleanUp();
            return;
        }
        
        //Now that the request as been validated, the connection is good to go; Reset our
        //timeout to the buffer send limit
        socket.setSoTimeout(connectTimeout);
        
        //Initialize the rest of our streams 
        serverInput = socket.getInputStream();
        serverOutput = socket.getOutputStream();
        
        // With the socket timeout now 100 ms, each read on either side returns or times out
        // quickly, so one thread can alternate directions; a timeout surfaces as an
        // InterruptedIOException, which both halves swallow.
        while (!thread.isInterrupted() && running)
        {
            // copy device data to the server
            try
            {
                boolean available;
                int length;
                do
                {
                    available = false;
                    // The buffer is shared with the server half; both halves run one after the
                    // other on this thread, so they never use it at the same time.
                    length = deviceInput.read(buffer);
                    switch (length)
                    {
                        case -1:
                            running = false;
                            break;
                        case 0:
                            break;
                        default:
                            String test = new String(buffer,0,length);
                            
                            // send it
                            if (logging)
                            {
                                TlsLog.log(IPLayerLogger
                                    .getResource("EV_SENDING_SERVER_TO_DEVICE") + ":");
                                TlsLog.log(test);
                            }
                            // Each chunk is written and flushed at once so the server gets device
                            // data without extra buffering.
                            serverOutput.write(buffer, 0, length);
                            serverOutput.flush();
                            // Keeps reading while the device stream already has buffered bytes, so
                            // a burst is forwarded before the loop turns to the server.
                            available = deviceInput.available() > 0 && running;
                            break;
                    }
                } while (available);
            }
            catch (InterruptedIOException e)
            {
                // sometimes the read fails to block and be interrupted after
                // timing out
                // sometimes it just times out
                // sometimes it thinks there is data when there isn't so the
                // next call to read() will block and be interrupted
            }
            catch (EOFException e)
            {
                running = false;
                continue;
            }
            catch (ChannelException e)
            {
                // A non-permanent channel error is ignored, and the server half still runs in this
                // iteration.
                if (e.isPermanent())
                {
                    // send them like "end of stream"
                    running = false;
                    continue;
                }
                // otherwise just continue
            }
            catch (Throwable t)
            {
                // send them like "end of stream"
                running = false;
                continue;
            }

            // copy server data to the device
            try
            {
                boolean available;
                int length;
                do
                {
                    available = false;
                    length = serverInput.read(buffer);
                    switch (length)
                    {
                        case -1:
                            running = false;
                            break;
                        case 0:
                            break;
                        default:
                            String test = new String(buffer, 0, length);
                            // send it
                            if (logging)
                            {
                                TlsLog.log(IPLayerLogger
                                    .getResource("EV_SENDING_DEVICE_TO_SERVER") + ":");
                                TlsLog.log(test);
                            }
                            deviceOutput.write(buffer, 0, length);
                            deviceOutput.flush();
                            available = serverInput.available() > 0 && running;
                    }
                } while (available);
            }
            catch (InterruptedIOException e)
            {
                // sometimes the read fails to block and be interrupted after
                // timing out
                // sometimes it just times out
                // sometimes it thinks there is data when there isn't so the
                // next call to read() will block and be interrupted
            }
            catch (EOFException e)
            {
                // The server half has no continue; once running is false, the while condition ends
                // the loop.
                running = false;
            }
            catch (Throwable t)
            {
                // send them like "end of stream"
                running = false;
                // Unlike the device half, a server-side failure is also reported to the device as
                // a 127 error packet before the loop ends.
                try
                {
                    ChannelException errorPacket = new ChannelException((byte) 127
                        , ThrowableFormatter.format(t));
                    connection.sendError(errorPacket);
                }
                catch (IOException e)
                {
                    TlsLog.logStackTraceOfThrowable(e);
                }
            }
        }
        // Reached on every exit from the relay loop.
        cleanUp();
    }

    @Override
    public synchronized void stop()
    {
        // Checked at the top of each relay iteration, so the loop ends after the current read
        // returns or times out; if stop is called during setup, the relay loop never starts.
        running = false;
    }

    public void cleanUp()
    {
        // Closing the socket also closes its streams, so serverInput and serverOutput are only
        // cleared; a failure is logged rather than thrown, and one on deviceOutput skips the
        // socket close.
        try
        {
            //clean up the streams
            if (deviceOutput != null)
            {
                deviceOutput.close();
            }
            deviceOutput = null;
            deviceInput = null;

            if (socket != null)
            {
                socket.close();
            }
            serverInput = null;
            serverOutput = null;
        }
        catch (Throwable t)
        {
            TlsLog.logStackTraceOfThrowable(t);
        }
    }
}
