/*
 * Builds one process-wide SSL context from a JKS keystore and hands out client and server SSL
 * sockets made from it. getInstance creates the object and runs init, which loads the keystore,
 * builds key and trust managers, picks the protocol and trust provider, and stores the context and
 * both socket factories. The create methods share those factories and rerun init whenever the
 * initialized flag is still false, so a failed setup is retried on the next socket request. init
 * also makes its client factory the default for every HttpsURLConnection in the JVM.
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

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Singleton to create the data structures by invoking 
 * methods from class SSLContext
 */
public class SslManager
{
  private static SslManager instance = null;
  /**
   * Set only at the end of init, after every step has succeeded; the create methods check it to
   * decide whether to run init again.
   */
  private boolean initialized = false;
  private SSLSocketFactory    socketFactory = null;
  private SSLServerSocketFactory serverSocketFactory = null;
  private SSLContext            sslContext = null;
  
  private SslManager()
  {
    
  }
    
  /**
   * Loads the keystore and builds the SSL context and its socket factories.
   */
  private void init() throws SslException
  {
    KeyStore	keyStore = null;
    // Declared outside the try so the finally block can close the stream whether loading succeeded
    // or failed.
    FileInputStream fis = null;
    try
    {
      RimPublicProperties config = RimPublicProperties.getInstance();
      // Worked example: with catalina.home set to /opt/tomcat and no Keystore.Path property, the
      // path becomes /opt/tomcat/webserver.keystore; without catalina.home it is
      // webserver/webserver.keystore, relative to the working directory.
      String keyStoreDefault = "webserver";
      if (null != System.getProperty("catalina.home"))
      {
        keyStoreDefault = System.getProperty("catalina.home");
      }
      
      String   keyStorePath = config.getProperty("Keystore.Path", keyStoreDefault + "/webserver.keystore");
      String   keyStorePass = config.getProperty("Keystore.Password", "");
      keyStore = KeyStore.getInstance("JKS");
      fis = new FileInputStream(keyStorePath);
      keyStore.load(fis, keyStorePass.toCharArray());
      KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
      // The same password opens the keystore and recovers its private keys; if it does not fit a
      // key, UnrecoverableKeyException is raised and becomes an SslException.
      kmf.init(keyStore, keyStorePass.toCharArray());
      TrustManagerFactory tmf;
      // The property defaults to true, so the first branch below is taken only in BES mode with
      // the property explicitly set to false.
      boolean jprovider = config.getBooleanProperty(
          "application.security.jprovider", true);

      if (MDSMode.isBES()
          && !jprovider)
      {
        // If the named protocol or trust provider is not installed, getInstance throws
        // NoSuchAlgorithmException or NoSuchProviderException, which become an SslException.
        sslContext = SSLContext.getInstance("SSL3-TLS1.0");
        tmf = TrustManagerFactory.getInstance("SunX509", "CerticomJSSE");
      }
      else
      {
        sslContext = SSLContext.getInstance("TLS");
        tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
      }
      tmf.init(keyStore);
      // A null SecureRandom lets the JSSE use its default source of randomness.
      sslContext.init(kmf.getKeyManagers(),  
         tmf.getTrustManagers(), null);
      socketFactory = sslContext.getSocketFactory();
      serverSocketFactory = sslContext.getServerSocketFactory();

      // Make HTTPS connections use this context's socket factory by default.
      HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);

    }
    catch (KeyStoreException e)
    {
      // Each checked failure is rethrown as SslException carrying only the original message, and
      // initialized stays false.
      throw new SslException(e.getMessage());
    }
    catch (FileNotFoundException e)
    {
      throw new SslException(e.getMessage());
    }
    catch (CertificateException e)
    {
      throw new SslException(e.getMessage());
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new SslException(e.getMessage());
    }
    catch (KeyManagementException e)
    {
      throw new SslException(e.getMessage());
    }
    catch (UnrecoverableKeyException e)
    {
      throw new SslException(e.getMessage());
    }
    catch (NoSuchProviderException e)
    {
      throw new SslException(e.getMessage());
    }
    catch (IOException e)
    {
      throw new SslException(e.getMessage());
    }
    finally
    {
      // Runs on success and on every failure, so the keystore file is always released.
      if (null != fis)
      {
        try
        {
          fis.close();
        }
        catch (IOException ioe)
        {
          // Ignore
        }
      }
    }
    // Reached only when no exception escaped the try block.
    initialized = true;
  }
  
  public static SslManager getInstance() throws SslException
  {
    // The instance is stored before init runs, so if init throws, later calls return this same
    // uninitialized object and its create methods run init again.
    if (instance == null)
    {
      instance = new SslManager();
      instance.init();
    }
    return instance;
  }
  
  public SSLContext getSSLContext()
  {
    // Null until init has succeeded.
    return sslContext;
  }
  
  public SSLSocket createSocket() throws SslException
  {
    if (!initialized)
    {
      init();
    }
    SSLSocket sslSocket = null;
    try
    {
      // The no-argument factory call returns an unconnected socket; the caller must connect it.
      sslSocket = (SSLSocket) socketFactory.createSocket();
    }
    catch (IOException e)
    {
      throw new SslException(e.getMessage());
    }
    return sslSocket;
  }
  
  public SSLSocket createSocketTo(String host, int port) throws SslException
  {
    if (!initialized)
    {
      init();
    }
    SSLSocket sslSocket = null;
    try
    {
      // Connects to host and port at once; lookup or connect failures arrive as IOException and
      // become an SslException.
      sslSocket = (SSLSocket) socketFactory.createSocket(host, port);
    }
    catch (IOException e)
    {
      throw new SslException(e.getMessage());
    }
    return sslSocket;
  }
  
    public SSLServerSocket createServerSocket(int port) throws SslException
  {
    if (!initialized)
    {
      init();
    }
    SSLServerSocket srvssl = null;
    try
    {
        // Binds to the given port right away; a bind failure becomes an SslException.
        srvssl = (SSLServerSocket) serverSocketFactory.createServerSocket(port);
    }
    catch (IOException e)
    {
      throw new SslException(e.getMessage());
    }
    
    return srvssl;
  }
}
