/*
 * Builds one shared TLS context from a JKS keystore named in the proxy's public properties, and
 * hands out client and server SSL sockets made from it. getInstance creates the single instance on
 * its first call and runs init. init loads the keystore, uses it for both key and trust managers,
 * stores the socket factories and makes the client factory the default for HttpsURLConnection.
 * Each socket method reruns init if no earlier run reached its end. Every checked failure is
 * rethrown as SSLHelperException carrying only the original message.
 */
package net.rim.security.ssl;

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
 * class SSLHelper
 */
public class SSLHelper
{
  private static SSLHelper anInstance = null;

  /**
   * Set only as the last step of init, so it stays false if any earlier step throws.
   */
  private boolean initialized = false;

  private SSLSocketFactory sf = null;
  private SSLServerSocketFactory ssf = null;
  private SSLContext sslcontext = null;

  private SSLHelper()
  {
    // empty
  }

  private void init() throws SSLHelperException
  {
    try
    {
      RimPublicProperties rimProperties = RimPublicProperties.getInstance();

      String sKeyStore =  rimProperties.getProperty ("Keystore.Path", "webserver/webserver.keystore");
      String sKeyStorePassword    =  rimProperties.getProperty ("Keystore.Password", "");
      
      KeyStore keyStore = KeyStore.getInstance("JKS");
      // The same password opens the keystore file and, below, the private keys inside it.
      keyStore.load(new FileInputStream(sKeyStore), sKeyStorePassword.toCharArray());

      KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
      kmf.init(keyStore, sKeyStorePassword.toCharArray());

      sslcontext = SSLContext.getInstance("TLS");
      TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
      // The trust managers read the same keystore, so it serves as both key store and trust store.
      tmf.init(keyStore);

      sslcontext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

      sf = sslcontext.getSocketFactory();
      ssf = sslcontext.getServerSocketFactory();

      // Process-wide effect: HTTPS connections opened afterwards without their own factory use
      // this context.
      HttpsURLConnection.setDefaultSSLSocketFactory(sf);
    }
    catch (KeyStoreException e)
    {
      throw new SSLHelperException(e.getMessage());
    }
    catch (FileNotFoundException e)
    {
      throw new SSLHelperException(e.getMessage());
    }
    catch (CertificateException e)
    {
      throw new SSLHelperException(e.getMessage());
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new SSLHelperException(e.getMessage());
    }
    catch (KeyManagementException e)
    {
      throw new SSLHelperException(e.getMessage());
    }
    catch (UnrecoverableKeyException e)
    {
      throw new SSLHelperException(e.getMessage());
    }
    catch (NoSuchProviderException e)
    {
      throw new SSLHelperException(e.getMessage());
    }
    catch (IOException e)
    {
      throw new SSLHelperException(e.getMessage());
    }

    initialized = true;
  }

  public static SSLHelper getInstance() throws SSLHelperException
  {
    if (anInstance == null)
    {
      // The instance is stored before init runs, so if init throws, later calls return this same
      // object and the socket methods retry init.
      anInstance = new SSLHelper();
      anInstance.init();
    }
    return anInstance;
  }

  /**
   * Does not trigger init, so this returns null until an init run has created the context.
   */
  public SSLContext getSSLContext()
  {
    return sslcontext;
  }

  public SSLSocket getSSLSocket() throws SSLHelperException
  {
    if (!initialized)
      init();

    SSLSocket sslSocket = null;
    try
    {
      // The socket is unconnected; the caller must connect it before any handshake.
      sslSocket = (SSLSocket) sf.createSocket();
    }
    catch (IOException e)
    {
      throw new SSLHelperException(e.getMessage());
    }

    return sslSocket;
  }

  public SSLSocket getSSLSocket (String host, int port) throws SSLHelperException
  {
    if (!initialized)
      init();

    SSLSocket sslSocket = null;
    try
    {
      sslSocket = (SSLSocket) sf.createSocket(host, port);
    }
    catch (IOException e)
    {
      throw new SSLHelperException(e.getMessage());
    }

    return sslSocket;
  }

  public SSLServerSocket getSSLServerSocket (int port) throws SSLHelperException
  {
    if (!initialized)
      init();

    SSLServerSocket sslServerSocket = null;
    try
    {
      sslServerSocket = (SSLServerSocket) ssf.createServerSocket(port);
    }
    catch (IOException e)
    {
      throw new SSLHelperException(e.getMessage());
    }

    return sslServerSocket;
  }
}
