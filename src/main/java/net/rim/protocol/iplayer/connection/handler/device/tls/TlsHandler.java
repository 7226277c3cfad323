package net.rim.protocol.iplayer.connection.handler.device.tls;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.tls.logging.TlsKeys;
import net.rim.protocol.iplayer.connection.handler.device.tls.logging.TlsLog;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.security.tls.TlsContexts;
import net.rim.security.trust.TrustException;
import net.rim.shared.service.admin.ProtocolType;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * This handler provides client TLS functionality on behalf of a connected
 * device.
 */
public class TlsHandler extends AbstractConnectionHandler {

    /**
     * Read timeout used while polling the device and server streams.
     */
    private static int CONNECT_TIMEOUT = 100;

    /**
     * Socket read timeout used during the handshake.
     */
    private static int SOCKET_TIMEOUT = 60000;

    /**
     * Read/Write buffer Size of 8k.
     */
    private static int BUFFER_SIZE = 8192;

    /**
     * Stream to receive data from the device.
     */
    private DataInputStream deviceInput;

    /**
     * Stream to send data to the device.
     */
    private OutputStream deviceOutput;

    /**
     * Stream to receive data from the TLS server.
     */
    private InputStream serverInput;

    /**
     * Stream to send data to the TLS server.
     */
    private OutputStream serverOutput;

    /**
     * Connection used to communicate with the device.
     */
    private StreamConnection connection;

    /**
     * Continue transfering data while the thread is running.
     */
    private boolean running = true;

    /**
     * This handler's thread.
     */
    private Thread thread;

    /**
     * The TLS socket used on behalf of the device.
     */
    private SSLSocket socket;

    /**
     * Whether transferred data is logged.
     */
    private boolean logging;

    /**
     * This initial header, which must equal 0, is the very first header that should be sent by the device so we can know
     * how to proceed.
     */
    public static final byte HEADER_INIT = 0x00;

    /**
     * This header must be sent by the device. It specifies which host and port to connect to via TLS.
     */
    public static final byte HEADER_ADDRESS = 0x01;

    /**
     * This header must be sent by the device. It specifies whether to check the server certificate before proceeding
     * with the negotiation.
     */
    public static final byte TRUST_VERIFY = 2;

    /**
     * This header must be sent by the device. It specifies whether not to check the server certificate but to
     * nevertheless proceed with the negotiation.
     */
    public static final byte TRUST_ALL = 3;

    /**
     * Default TLS socket factory. Used unless untrusted servers are both allowed and requested.
     */
    private static final SSLSocketFactory defaultSocketFactory;

    /**
     * Alternate TLS socket factory. Only used when MDS need to accept untrusted connections.
     */
    private static final SSLSocketFactory trustAllSocketFactory;

    /**
     * Initialize socket factories to be used for creating sockets.
     */
    static {
        // This is JVM-wide: it changes where java.net.URL looks for protocol handlers in the whole
        // process, and it runs once when this class loads.
        System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl.internal.www.protocol");

        SSLSocketFactory sslSocketFactory = null;
        // A failure leaves this factory null instead of failing class loading; start() then
        // rejects every connection that would use it. The finally assigns the final field exactly
        // once on both paths.
        try {
            sslSocketFactory = TlsContexts.createSSLContext().getSocketFactory();

        } catch (final Exception e) {
            if (TlsLog.isLoggingEnabled(LogService.LEVEL_ERROR)) {
                final PaneLogAttribute paneLog = new PaneLogAttribute(ResourceKeys.logPrefix);
                paneLog.appendPair(TlsKeys.PROTOCOL_KEY, "TLS");
                paneLog.appendPair(TlsKeys.EVENT_KEY, "Failed to initialize TLS socket factory");
                paneLog.appendPair(TlsKeys.errorMsgKey, e.toString());
                TlsLog.log(LogService.LEVEL_ERROR, paneLog);
                TlsLog.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
            }

        } finally {
            defaultSocketFactory = sslSocketFactory;
        }

        SSLSocketFactory trustAllSslSocketFactory = null;
        // Only GeneralSecurityException is caught here, so any other exception from this call
        // fails initialization of the class.
        try {
            trustAllSslSocketFactory = TlsContexts.createTrustAllSslContext().getSocketFactory();

        } catch (final GeneralSecurityException e) {
            if (TlsLog.isLoggingEnabled(LogService.LEVEL_ERROR)) {
                final PaneLogAttribute paneLog = new PaneLogAttribute(ResourceKeys.logPrefix);
                paneLog.appendPair(TlsKeys.PROTOCOL_KEY, "TLS");
                paneLog.appendPair(TlsKeys.EVENT_KEY, "Failed to initialize TLS socket factory");
                paneLog.appendPair(TlsKeys.errorMsgKey, e.toString());
                TlsLog.log(LogService.LEVEL_ERROR, paneLog);
                TlsLog.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
            }

        } finally {
            trustAllSocketFactory = trustAllSslSocketFactory;
        }
    }

    /**
     * Whether the server certificates should always be trusted.
     */
    private boolean trustAll = false;

    /**
     * The hostname of the TLS server.
     */
    private String host;

    /**
     * The port of the TLS server.
     */
    private int port = 443;

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(final Connection2 connection, final PacketProtocol packetInfo,
            final AbstractConnection linkLayerConnection) {
        // Load the appropriate handler property
        final RimPublicProperties props = RimPublicProperties.getInstance();
        // Without a properties instance, transfer logging stays off.
        if (props != null) {
            logging = props.getBooleanProperty("application.handler.tls.logging", false);
        }

        this.connection = (StreamConnection) connection;
        // Short read timeout, used while polling the device stream so the relay loop is not held
        // on one side.
        this.connection.setTimeOut(CONNECT_TIMEOUT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() throws IOException {
        deviceInput = connection.getDataInput();
        deviceOutput = connection.getDataOutput();
        // Recorded so the relay loop can stop when this thread is interrupted.
        thread = Thread.currentThread();

        // Shared by both relay directions, which run one after the other on this thread. Its size
        // also caps the address length.
        final byte[] buffer = new byte[BUFFER_SIZE];

        try {
            // The device preamble is, in order: byte 0x00, byte 0x01, int address length, address
            // bytes, int port, then trust byte 2 (verify) or 3 (trust all). Any deviation ends in
            // the generic error path below.
            final byte hdrInit = deviceInput.readByte();
            if (hdrInit != HEADER_INIT) {
                throw new IOException(LogHelper.getResource("MALFORMED_INIT_HEADER"));
            }

            final byte hdrAddress = deviceInput.readByte();
            if (hdrAddress != HEADER_ADDRESS) {
                throw new IOException(LogHelper.getResource("MALFORMED_ADDRESS_HEADER"));
            }
            // Read the address
            final int addrLength = deviceInput.readInt();
            // The length must be 0 to 8192; e.g. 9 reads the next 9 bytes as the host. Zero gives
            // an empty host.
            if (addrLength < 0 || addrLength > BUFFER_SIZE) {
                throw new IOException(LogHelper.getResource("MALFORMED_ADDRESS_HEADER"));
            }
            final byte[] addr = new byte[addrLength];
            deviceInput.readFully(addr, 0, addrLength);
            // Decoded with the platform default charset.
            host = new String(addr);

            // Read the port
            port = deviceInput.readInt();
            // -1 and every non-negative value pass this check; values outside 0..65535 then fail
            // when the socket is created.
            if (port < -1) {
                throw new IOException(LogHelper.getResource("INVALID_DESTINATION_PORT"));
            }

            final byte hdrTrustAll = deviceInput.readByte();
            if (hdrTrustAll == TRUST_ALL || hdrTrustAll == TRUST_VERIFY) {
                if (hdrTrustAll == TRUST_ALL) {
                    trustAll = true;
                } else {
                    trustAll = false;
                }
            } else {
                throw new IOException(LogHelper.getResource("MALFORMED_TRUSTALL_HEADER"));
            }

            // Looked up per destination with the key host:port, e.g. host "h" and port 443 give
            // "h:443". The trust-all factory is used only when this setting and the device's trust
            // byte 3 both ask for it.
            final boolean allowUntrustedServer = RimPublicProperties.getInstance().getMDSConfiguration()
                    .getConfig(ProtocolType.TLS, host + ":" + port).getMDSPropertyConverter()
                    .getBooleanProperty("application.handler.tls.allowUntrustedServer", false);
            final SSLSocketFactory factory;
            if (allowUntrustedServer && trustAll) {
                // MDS configured for accepting untrusted servers, and user wants to use this option
                factory = trustAllSocketFactory;

            } else {
                factory = defaultSocketFactory;
            }

            // Null when the matching factory failed to initialize in the static block.
            if (factory == null) {
                throw new IOException("MDS failed to create TLS socket, contact service administrator");
            }

            socket = (SSLSocket) factory.createSocket(host, port);
            // 60 s is allowed for the handshake; this is lowered to 100 ms once relaying starts.
            socket.setSoTimeout(SOCKET_TIMEOUT);

            // Both trust flags are passed on, so certificate checking during the handshake also
            // depends on them.
            TlsContexts.performHandshake(socket, host, port, trustAll, allowUntrustedServer);

        } catch (final TrustException trustEx) {
            // Trust and TLS failures are turned into TLS alerts for the device, and then the
            // socket and streams are released.
            final IPLayerException ex = TlsContexts.toTlsAlert(trustEx);
            connection.handleError(ex);
            cleanUp();
            return;

        } catch (final SSLException sslEx) {
            final IPLayerException ex = TlsContexts.toTlsAlertFromException(sslEx);
            connection.handleError(ex);
            cleanUp();
            return;

        } catch (final Throwable th) {
            // Any other failure, including malformed headers, is reported with code 127 and the
            // formatted exception. If sending that fails too, it is only logged.
            try {
                final IPLayerException ex = new IPLayerException((byte) 127, ExceptionFormatter.format(th));
                connection.handleError(ex);
            } catch (final Throwable th2) {
                TlsLog.logStackTraceOfThrowable(th2);
            }
            cleanUp();
            return;
        }

        // With this timeout, a server read that finds no data throws SocketTimeoutException, which
        // is an InterruptedIOException. The loop then moves on instead of blocking.
        socket.setSoTimeout(CONNECT_TIMEOUT);

        serverInput = socket.getInputStream();
        serverOutput = socket.getOutputStream();

        // Each pass drains device-to-server, then server-to-device. The loop ends on interrupt,
        // stop(), end of stream on either side, or an error.
        while (!thread.isInterrupted() && this.running) {
            // send out any data being sent from the device
            try {
                // An InterruptedIOException from the device read is ignored, so the pass continues
                // with the server direction.
                boolean continueRead = false;
                do {
                    continueRead = false;
                    final int bytesRead = deviceInput.read(buffer);
                    switch (bytesRead) {
                        // Nothing was read; this direction yields for this pass.
                        case 0:
                            break;

                        case -1:
                            // the connection has been closed
                            this.running = false;
                            break;

                        default:
                            final String data = new String(buffer, 0, bytesRead);
                            if (logging) {
                                TlsLog.log(LogHelper.getResource("EV_SENDING_SERVER_TO_DEVICE") + ":");
                                TlsLog.log(data);
                            }
                            serverOutput.write(buffer, 0, bytesRead);
                            serverOutput.flush();
                            // Keep reading while more data is immediately available
                            if (deviceInput.available() > 0 && this.running == true) {
                                // Keeps draining while more data is already buffered, so a burst
                                // goes out before the other direction is served.
                                continueRead = true;
                            }
                            break;
                    }
                } while (continueRead);

            } catch (final InterruptedIOException e) {
                // Nothing
            } catch (final EOFException e) {
                // Device conneciton has been closed
                this.running = false;
                // With running now false, continue skips the server direction and ends the loop.
                continue;
            } catch (final IPLayerException e) {
                // This shouldn't happen, but in case it does...
                if (e.isPermanent()) {
                    // A non-permanent IPLayerException is ignored, and the pass continues with the
                    // server direction.
                    this.running = false;
                    continue;
                }

            } catch (final Throwable th) {
                // Any other device-side failure ends the relay without sending an error to the
                // device, unlike the server-side case below.
                this.running = false;
                continue;
            }

            // send out any data being sent by the server to the device
            try {
                boolean continueRead = false;
                do {
                    continueRead = false;
                    // Same pattern as the device direction, in reverse.
                    final int bytesRead = serverInput.read(buffer);
                    switch (bytesRead) {
                        case 0:
                            break;

                        case -1:
                            // the connection has been closed
                            this.running = false;
                            break;

                        default:
                            final String data = new String(buffer, 0, bytesRead);
                            if (logging) {
                                TlsLog.log(LogHelper.getResource("EV_SENDING_DEVICE_TO_SERVER") + ":");
                                TlsLog.log(data);
                            }
                            deviceOutput.write(buffer, 0, bytesRead);
                            deviceOutput.flush();
                            // Keep reading while more data is immediately available
                            if (serverInput.available() > 0 && this.running == true) {
                                continueRead = true;
                            }
                            break;
                    }
                } while (continueRead);

            } catch (final InterruptedIOException e) {
                // Nothing
            } catch (final EOFException e) {
                // Server conneciton has been closed
                this.running = false;
            } catch (final Throwable e) {
                // A server-side failure ends the relay and is reported to the device with code
                // 127.
                this.running = false;
                {
                    final IPLayerException ex = new IPLayerException((byte) 127, ExceptionFormatter.format(e));
                    connection.handleError(ex);
                }
            }
        }

        // Reached however the relay loop ended.
        cleanUp();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void stop() {
        // Signal the thread to stop
        this.running = false;
    }

    /**
     * Cleanup the handler and associated data.
     */
    public void cleanUp() {
        try {
            // Closing the socket also closes its streams, so the server stream fields are only
            // cleared. Device input is not closed here.
            if (deviceOutput != null) {
                deviceOutput.close();
            }
            deviceOutput = null;
            deviceInput = null;
            if (socket != null) {
                socket.close();
            }
            serverInput = null;
            serverOutput = null;

        } catch (final Throwable th) {
            TlsLog.logStackTraceOfThrowable(th);
        }
    }
}
