/*
 * Relays bytes between a device connection and a TLS server. start first reads an init header from
 * the device: byte 0, byte 1, a length-prefixed host, an int port and a trust byte. It then opens
 * an SSLSocket and forces the handshake; any failure is sent to the device as a DeviceIOException
 * with codes 124 to 127. After that it loops, draining device data to the server and then server
 * data to the device, until flag is cleared. initialize must run before start, because start uses
 * the device connection it stores.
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
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.https.SSLInsecureRequestException;
import net.rim.protocol.iplayer.connection.handler.device.https.SSLVerificationException;
import net.rim.protocol.iplayer.connection.handler.device.tls.logging.TLSHandlerLogger;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.device.exception.DeviceIOException;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.utility.formatting.ThrowableStackTrace;

public class Core implements ConnectionHandler {
    /**
     * Short read timeout, in milliseconds for the socket, so each blocking read gives up quickly
     * and the loop can switch direction.
     */
    private static int STREAM_TIMEOUT = 100;

    private static int HANDSHAKE_TIMEOUT = 60000; // Wait 60 seconds for the handshake.

    private static int BUFFERSIZE = 8192;

    /**
     * Shared by both relay directions, which run one after the other on the thread that calls
     * start.
     */
    private byte[] buffer = new byte[BUFFERSIZE];

    private ThreadGroup parentThreadGroup;

    private DataInputStream deviceInputStream;

    private OutputStream deviceOutputStream;

    private InputStream SSLInputStream;

    private OutputStream SSLOutputStream;

    private InputStream protocolInputStream;

    private OutputStream protocolOutputStream;

    private DeviceConnectionInterface deviceConnection;

    private ProtocolConnection protocolConnection;

    /**
     * Keeps the relay loop running; cleared by stop, by a -1 read, by EOF and by errors.
     */
    private boolean flag = true;

    private Thread theThread;

    private SSLSocket sslSocket;

    /**
     * Read per instance in initialize; when true, each relayed chunk is logged as text.
     */
    private boolean logging;

    public static final byte INIT_HEADER = 0;

    public static final byte INIT_ADDRESS = 1;

    /**
     * Trust byte values in the init header; any other value is rejected as malformed.
     */
    public static final byte CERT_NOT_TRUST_ALL = 2; // 0x02

    public static final byte CERT_TRUST_ALL = 3; // 0x03

    /**
     * Status codes sent to the device: 124 for a general SSL failure, 125 for an unverified
     * server, 126 with the chain, and 127 (literal) for anything else.
     */
    private static final byte EXCEPTION_SSL_STATUS_CODE_INSECURE_REQUSET = 125;

    private static final byte EXCEPTION_SSL_STATUS_CODE_CERT_CHAIN = 126;

    private static final byte EXCEPTION_SSL_STATUS_CODE_GENERAL = 124;

    public static final String EXCEPTION_SSL_MSG_INSECURE_REQUEST = IPLayerLogger.getResource("INSECURE_SSL_REQUEST");

    private static SSLSocketFactory defaultFactory;

    private static SSLSocketFactory trustAllFactory;
    static {
	// Sets the handler package system property for the whole JVM once, at class load.
	System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl.internal.www.protocol"); //$NON-NLS-1$ //$NON-NLS-2$
	defaultFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
	try {
	    SSLContext sc = SSLContext.getInstance("TLS"); //$NON-NLS-1$
	    // No key managers and a TLSTrustManager as the only trust manager. If TLS or init fails,
	    // trustAllFactory stays null and getTrustAllFactory returns null.
	    sc.init(null, new TrustManager[] { new TLSTrustManager() }, null);
	    trustAllFactory = sc.getSocketFactory();
	} catch (NoSuchAlgorithmException nsae) {
	    // Do nothing
	} catch (KeyManagementException kme) {
	    // Do nothing
	}
    }

    /**
     * Both this and instanceCertTrustAll must be true to connect through trustAllFactory. This
     * flag alone also enables the chain retrieval on a failed verification.
     */
    private boolean globalCertTrustAll = false;

    private boolean instanceCertTrustAll = false;

    public static SSLSocketFactory getTrustAllFactory() {
	return trustAllFactory;
    }

    private String host;

    /**
     * Default only; start overwrites it with the port from the init header.
     */
    private int port = 443;

    public void initialize(DeviceConnectionInterface dc, ProtocolConnection pc) {
	RimPublicProperties properties = RimPublicProperties.getInstance();
	// With no properties, both flags stay false, so server certificates are checked and nothing is
	// logged.
	if (properties != null) {
	    globalCertTrustAll = properties.getBooleanProperty("application.handler.tls.allowUntrustedServer", false); //$NON-NLS-1$
	    logging = properties.getBooleanProperty("application.handler.tls.logging", false); //$NON-NLS-1$;
	}
	this.deviceConnection = dc;
	this.deviceConnection.setTimeOut(STREAM_TIMEOUT);

    }

    public void start() throws IOException {
	deviceInputStream = deviceConnection.getDataInputStream();
	deviceOutputStream = deviceConnection.getDataOutputStream();
	theThread = Thread.currentThread();

	SSLVerificationException certChainDuringAttempt = null;
	// Set up the TLS Connection

	try {
	    // Expect INIT (0 1) (Len)(address) (String) (port) (int).
	    if (deviceInputStream.readByte() != INIT_HEADER) {
		throw new IOException(IPLayerLogger.getResource("MALFORMED_INIT_HEADER"));
	    }

	    if (deviceInputStream.readByte() != INIT_ADDRESS) {
		throw new IOException(IPLayerLogger.getResource("MALFORMED_ADDRESS_HEADER"));
	    }
	    // For example, 00 01 00 00 00 03 's' 'r' 'v' 00 00 01 BB 02 gives host "srv", port 443 and
	    // trust byte 2 (not trust all). A negative length ends in the Throwable branch, code 127.
	    int len = deviceInputStream.readInt();
	    byte[] hostBytes = new byte[len];
	    deviceInputStream.readFully(hostBytes, 0, len);
	    // Uses the platform default charset.
	    host = new String(hostBytes);
	    port = deviceInputStream.readInt();
	    // Values below -1 are invalid.
	    if (port < -1) {
		throw new IOException(IPLayerLogger.getResource("INVALID_DESTINATION_PORT"));
	    }
	    byte certTrustByte = deviceInputStream.readByte();
	    if ((certTrustByte != CERT_TRUST_ALL) && (certTrustByte != CERT_NOT_TRUST_ALL)) {
		throw new IOException(IPLayerLogger.getResource("MALFORMED_TRUSTALL_HEADER"));
	    }
	    if (certTrustByte == CERT_TRUST_ALL) {
		instanceCertTrustAll = true;
	    } else {
		instanceCertTrustAll = false;
	    }

	    // Untrusted servers are accepted only if the configuration parameter "allowUntrustedServer" is set
	    // and the device asks to trust all certificates. Otherwise the server certificates are checked.
	    if (globalCertTrustAll && instanceCertTrustAll) {
		sslSocket = (SSLSocket) trustAllFactory.createSocket(host, port);
	    } else {
		sslSocket = (SSLSocket) defaultFactory.createSocket(host, port);
		SSLParameters sslParams = sslSocket.getSSLParameters();
		// HTTPS endpoint identification makes the handshake also check the host name against the
		// server certificate.
		sslParams.setEndpointIdentificationAlgorithm("HTTPS"); //$NON-NLS-1$
		sslSocket.setSSLParameters(sslParams);
	    }
	    // The handshake gets a longer timeout than the stream.
	    sslSocket.setSoTimeout(HANDSHAKE_TIMEOUT);
	    // Retrieve the certificate information to complete the handshake and recognize an untrusted server.
	    try {
		// getSession runs the handshake. If the handshake fails, the session is unverified and
		// getPeerCertificates throws SSLPeerUnverifiedException, which lands in the catch below.
		// The list itself is not used.
		X509Certificate[] certList = (X509Certificate[]) sslSocket.getSession().getPeerCertificates();
	    } catch (SSLPeerUnverifiedException e) {
		// Without the global property, an unverified server is reported as an insecure request,
		// code 125.
		if (!globalCertTrustAll) {
		    throw new SSLInsecureRequestException(EXCEPTION_SSL_MSG_INSECURE_REQUEST);
		}
		// Connect again trusting all certificates, only to hand the certificate chain to the device.
		SSLSocket trustAllSocket = (SSLSocket) trustAllFactory.createSocket(host, port);
		X509Certificate[] certList;
		try {
		    trustAllSocket.setSoTimeout(HANDSHAKE_TIMEOUT);
		    certList = (X509Certificate[]) trustAllSocket.getSession().getPeerCertificates();
		} finally {
		    trustAllSocket.close();
		}
		// A chain from the second connection goes to the device as code 126; no chain becomes a
		// general SSL failure.
		if (certList != null) {
		    throw new SSLVerificationException(certList, host, port);
		}
		throw new SSLException(IPLayerLogger.getResource("CERTIFICATE_CHAIN_NOT_AVAILABLE"));
	    }
	} catch (SSLVerificationException sslException) {
	    // Each failure branch sends one DeviceIOException, cleans up and returns, so no relaying
	    // happens.
	    DeviceIOException deviceException = new DeviceIOException(EXCEPTION_SSL_STATUS_CODE_CERT_CHAIN, sslException
			    .toString());
	    // We've just built up the exception. Serialise it down the Device connection.
	    deviceConnection.sendIOException(deviceException);
	    cleanUp();
	    return;

	} catch (SSLInsecureRequestException sslException) {
	    DeviceIOException deviceException = new DeviceIOException(EXCEPTION_SSL_STATUS_CODE_INSECURE_REQUSET,
			    sslException.getMessage());
	    deviceConnection.sendIOException(deviceException);
	    TLSHandlerLogger.logStackTraceOfThrowable(sslException);
	    cleanUp();
	    return;
	} catch (SSLException sslException) {
	    DeviceIOException deviceException = new DeviceIOException(EXCEPTION_SSL_STATUS_CODE_GENERAL, sslException
			    .toString());
	    deviceConnection.sendIOException(deviceException);
	    cleanUp();
	    return;
	} catch (Throwable t) {
	    // Failures while sending this report are only logged.
	    try {
		DeviceIOException deviceException = new DeviceIOException((byte) 127, ThrowableStackTrace
				.toString(t));
		deviceConnection.sendIOException(deviceException);

	    } catch (Throwable t2) {
		TLSHandlerLogger.logStackTraceOfThrowable(t2);
	    }
	    cleanUp();
	    return;
	}
	// After the handshake, reads switch to the short timeout so neither direction blocks the other
	// for long.
	sslSocket.setSoTimeout(STREAM_TIMEOUT);
	SSLInputStream = sslSocket.getInputStream();
	SSLOutputStream = sslSocket.getOutputStream();

	String data;
	boolean more;
	while ((!theThread.isInterrupted()) && flag) {
	    // Step 1.
	    // Read from the Device, and send to the server.
	    try {
		more = false;
		do {
		    // 0 bytes ends this direction for the round. -1 means the device closed, so the loop
		    // ends after the server step.
		    int nob = deviceInputStream.read(buffer);
		    switch (nob) {
			case 0:
			    more = false;
			    break;
			case -1:
			    more = false;
			    flag = false;
			    break;
			default:
			    // Only used for logging; decoded with the default charset.
			    data = new String(buffer, 0, nob);
			    if (logging) {
				TLSHandlerLogger.log(IPLayerLogger.getResource("EV_SENDING_SERVER_TO_DEVICE")
						+ ":"); //$NON-NLS-1$
				TLSHandlerLogger.log(data);
			    }

			    SSLOutputStream.write(buffer, 0, nob);
			    SSLOutputStream.flush();
			    // Reads continue while bytes are available. For example, with 10000 bytes waiting,
			    // the first read takes 8192, available is 1808, and a second read takes the rest.
			    if ((deviceInputStream.available() > 0) && (flag))
				more = true;
			    else
				more = false;
			    break;
		    }
		} while (more);
	    } catch (InterruptedIOException ioe) {
		// Read should have timed out. Carry on in the loop.
	    } catch (EOFException eofe) {
		// No more data from the device.
		flag = false;
		// Skips the server step; the loop condition then fails and cleanUp runs.
		continue;
	    } catch (DeviceIOException de) {
		// A non-permanent device error falls through to the server step and the loop keeps going.
		if (de.isPermanent()) {
		    flag = false;
		    continue;
		}
	    } catch (Throwable t) {
		// If we get here an unrecoverable error has occurred. Close the connection to the server.
		flag = false;
		continue;
	    }

	    // Step 2.
	    // Read from the server, send to the client.
	    try {
		more = false;
		do {
		    int nob = SSLInputStream.read(buffer);
		    switch (nob) {
			case 0:
			    more = false;
			    break;
			case -1:
			    more = false;
			    flag = false;
			    break;
			default:
			    data = new String(buffer, 0, nob);
			    if (logging) {
				TLSHandlerLogger.log(IPLayerLogger.getResource("EV_SENDING_DEVICE_TO_SERVER")
						+ ":"); //$NON-NLS-1$
				TLSHandlerLogger.log(data);
			    }
			    deviceOutputStream.write(buffer, 0, nob);
			    deviceOutputStream.flush();
			    if ((SSLInputStream.available() > 0) && (flag))
				more = true;
			    else
				more = false;
			    break;
		    }
		} while (more);
	    } catch (InterruptedIOException ioe) {
		// Read should have timed out. Carry on in the loop.
	    } catch (EOFException eofe) {
		// No more data from the server, force close to the client.
		flag = false;
	    } catch (Throwable t) {
		// If we get here an unrecoverable error has occurred. Close the connection to the server.
		flag = false;
		// Unlike the device step, an unexpected server-side error is also reported to the device
		// as code 127.
		try {
		    DeviceIOException deviceException = new DeviceIOException((byte) 127, ThrowableStackTrace
				    .toString(t));
		    this.deviceConnection.sendIOException(deviceException);
		} catch (IOException ioe2) {
		    TLSHandlerLogger.logStackTraceOfThrowable(ioe2);

		}
	    }
	}

	// Reached only after the loop ends, whether by EOF, error, stop or interrupt.
	cleanUp();
    }

    public synchronized void stop() throws IOException {
	// Only clears the flag. The relay notices after its current reads time out, and start then
	// calls cleanUp.
	flag = false;
    }

    public void cleanUp() throws IOException {
	// Closing the socket also closes its streams. Any Throwable is logged instead of thrown, so
	// callers never see a close failure.
	try {
	    if (deviceOutputStream != null)
		deviceOutputStream.close();
	    deviceOutputStream = null;
	    deviceInputStream = null;
	    if (sslSocket != null)
		sslSocket.close();
	    SSLInputStream = null;
	    SSLOutputStream = null;
	} catch (Throwable t) {
	    TLSHandlerLogger.logStackTraceOfThrowable(t);
	}
    }
}
