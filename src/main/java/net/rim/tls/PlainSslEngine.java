/*
 * TLS wrapper preset to server mode without trust-all, so any client certificates go through
 * HostnameVerifyingTrustManager.checkClientTrusted.
 */
package net.rim.tls;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLException;

import net.rim.transport.ConnectionHandler;

public class PlainSslEngine extends SslEngineWrapper
{

   public PlainSslEngine(String host, int port, ConnectionHandler engine, SslConfig config) throws KeyManagementException, NoSuchAlgorithmException, SSLException
   {
      super(host, port, engine, config, false, false);
   }
}
