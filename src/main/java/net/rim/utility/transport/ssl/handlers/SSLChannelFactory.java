/*
 * createChannel reads the peer address from the connected SocketChannel and builds a client-mode
 * SSLEngine for that host and port. It hands the engine to SSLChannel only when secure is true;
 * PlainChannel gets just the selector thread, socket and listener.
 */
package net.rim.utility.transport.ssl.handlers;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.rim.utility.transport.nio.SelectorThread;

/**
 * Builds SSL or plain channels from one static TLS context whose trust checks come from
 * TLSTrustManager; the peer's certificate must also name the host that was dialled.
 */
public class SSLChannelFactory implements ChannelFactory
{
  private static SSLContext trustAllContext;
  private static SSLSocketFactory trustAllFactory;
  
  static {
    
    try {
      trustAllContext = SSLContext.getInstance("TLS");
      TrustManager[] trustAllCerts = new TrustManager[] {new TLSTrustManager()};
      // Null key managers and a null SecureRandom leave those to the installed providers'
      // defaults; only trust checking is supplied here.
      trustAllContext.init(null, trustAllCerts, null);
      trustAllFactory = trustAllContext.getSocketFactory();
      
    } catch (final NoSuchAlgorithmException e) {
      
    } catch (final KeyManagementException e) {
      
    } catch (final KeyStoreException e) {
      
    }
  }
  
  @Override
  public Channel createChannel(final SocketChannel pSocketChannel, final SelectorThread pSelectorThread, final ChannelListener pListener, boolean secure) throws Exception 
  {
    InetSocketAddress peer = (InetSocketAddress) pSocketChannel.getRemoteAddress();
    // The host string and port name the peer for the engine. getHostString gives the literal
    // address when no host name was used, without a reverse lookup.
    SSLEngine sslEngine = trustAllContext.createSSLEngine(peer.getHostString(), peer.getPort());
    sslEngine.setUseClientMode(true);
    SSLParameters parameters = sslEngine.getSSLParameters();
    parameters.setEndpointIdentificationAlgorithm("HTTPS");
    sslEngine.setSSLParameters(parameters);
    
    if (secure) {
      return new SSLChannel(pSelectorThread, pSocketChannel, pListener, sslEngine);
    } else {
      return new PlainChannel(pSelectorThread, pSocketChannel, pListener);
    }
  }
}
