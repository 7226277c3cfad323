package net.rim.ippp.ssl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * A helper class to return SSL Socket objects that have been created by reading
 * server certificate data from keystore.
 */
public class SslProvider {
	/**
	 * Single lazily built instance. The first getInstance loads the keystore and builds the
	 * context and factories.
	 */
	private static SslProvider instance = null;
	private boolean initialized = false;

	private SSLSocketFactory socketFactory = null;
	private SSLServerSocketFactory serverSocketFactory = null;
	private SSLContext sslContext = null;

	private SslProvider() {}

	/**
	 * Initialize the SSL certificates so we can create sockets.
	 *
	 * @throws	SslException	If loading the keystore or creating the socket
	 * 							factories fails
	 */
	private void initialize() throws SslException {
		try {
			// The keystore path and password come from properties, with the defaults shown when
			// unset. The same password opens the store and its private keys.
			RimPublicProperties properties = RimPublicProperties.getInstance();

			// Load an application specific keystore from disk.
			String filename = properties.getProperty("Keystore.Path", "webserver/webserver.keystore");
			String password = properties.getProperty("Keystore.Password", "");
			KeyStore instance = KeyStore.getInstance("JKS");
			instance.load(new FileInputStream(filename), password.toCharArray());

			// associate the server certificate to the key factory
			KeyManagerFactory kmFactory = KeyManagerFactory.getInstance("SunX509");
			kmFactory.init(instance, password.toCharArray());

			// create the SSLContext using the key factory in order to create
			// an SSL socket Factory
			sslContext = SSLContext.getInstance("TLS");
			// The same keystore serves as key store and trust store, so a peer is trusted only if
			// its certificate chain leads to an entry in it.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
			tmf.init(instance);

			// A null SecureRandom lets JSSE use its default source.
			sslContext.init(kmFactory.getKeyManagers(), tmf.getTrustManagers(), null);
			socketFactory = sslContext.getSocketFactory();
			serverSocketFactory = sslContext.getServerSocketFactory();
			// Side effect for the whole process: every later HttpsURLConnection uses this factory
			// by default.
			HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
		} catch (KeyStoreException ex) {
			// Every checked failure becomes an SslException that carries only the message.
			throw new SslException(ex.getMessage());
		} catch (FileNotFoundException ex) {
			throw new SslException(ex.getMessage());
		} catch (CertificateException ex) {
			throw new SslException(ex.getMessage());
		} catch (NoSuchAlgorithmException ex) {
			throw new SslException(ex.getMessage());
		} catch (KeyManagementException ex) {
			throw new SslException(ex.getMessage());
		} catch (UnrecoverableKeyException ex) {
			throw new SslException(ex.getMessage());
		} catch (NoSuchProviderException ex) {
			throw new SslException(ex.getMessage());
		} catch (IOException ex) {
			throw new SslException(ex.getMessage());
		}
		// Set only after every step succeeded, so the create methods run initialize again after a
		// failure.
		initialized = true;
	}

	public static SslProvider getInstance() throws SslException
	{
		// instance is assigned before initialize runs. If initialize throws, later calls return
		// this object uninitialized, and its create methods retry.
		if (instance == null)
		{
			instance = new SslProvider();
			instance.initialize();
		}
		return instance;
	}

	/**
	 * Null until initialize has got as far as creating the context.
	 */
	public SSLContext getSslContext() {
		return this.sslContext;
	}

	/**
	 * Return an empty SSL socket that has not yet been bound to a particular
	 * endpoint.
	 *
	 * @return	the new socket object, not yet connected to anything
	 * @throws	SslException error creating socket
	 */
	public SSLSocket createSocket () throws SslException {
		if (!initialized) {
			initialize();
		}

		SSLSocket socket = null;

		try {
			socket = (SSLSocket) socketFactory.createSocket();
		} catch (IOException ex) {
				throw new SslException(ex.getMessage());
		}
		return socket;
	}

	/**
	 * Return an already connected SSL socket that is bound to a particular endpoint
	 *
	 * @param	host	The host to connect to. If null it will connect to the local host.
	 * @param	port	The port to open the socket on.
	 * @return	the new socket object, already connected to an enpoint
	 * @throws	SslException error creating socket
	 */
	public SSLSocket createSocketTo (String host, int port)
		throws SslException {

		if (!initialized) {
			initialize();
		}

		SSLSocket socket = null;

		try {
			socket = (SSLSocket) socketFactory.createSocket(host, port);
		} catch (IOException ex) {
			throw new SslException(ex.getMessage());
		}
		return socket;
	}

	/**
	 * Create a server socket bound to a particular port number.
	 *
	 * @param	port	The port to listen on.
	 * @return	the new server socket object
	 * @throws	SslException	error creating socket
	 */
	public SSLServerSocket createServerSocket (int port)
		throws SslException {

		if (!initialized) {
			initialize();
		}

		SSLServerSocket serverSocket = null;
		try {
			serverSocket = (SSLServerSocket) serverSocketFactory.createServerSocket(port);
		} catch (IOException ex) {
			throw new SslException(ex.getMessage());
		}

		return serverSocket;
	}
}
