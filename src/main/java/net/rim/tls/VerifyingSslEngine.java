/*
 * TLS wrapper preset to client mode. trustAll chooses between accepting every server certificate
 * and having HostnameVerifyingTrustManager check the server against host.
 */
package net.rim.tls;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLException;

import net.rim.transport.ConnectionHandler;

public class VerifyingSslEngine extends SslEngineWrapper
{
   public VerifyingSslEngine(String host, int port, ConnectionHandler engine, SslConfig config, boolean trustAll) throws KeyManagementException, NoSuchAlgorithmException, SSLException
   {
      super(host, port, engine, config, true, trustAll);
   }
}
