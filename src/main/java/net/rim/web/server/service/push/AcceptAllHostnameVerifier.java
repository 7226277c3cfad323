/*
 * Hostname verifier that passes every check to the platform's default HttpsURLConnection verifier,
 * so a hostname is accepted only when that default accepts it.
 */
package net.rim.web.server.service.push;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AcceptAllHostnameVerifier implements HostnameVerifier
{
  /**
   * Read once when the class loads, so a default verifier installed later is not used here.
   */
  private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

  private final PushServiceImpl _service;

  private AcceptAllHostnameVerifier( PushServiceImpl service )
  {
    _service = service;
  }

  public boolean verify( String hostname, SSLSession session )
  {
    try
    {
      return PLATFORM_VERIFIER.verify( hostname, session );
    }
    catch ( IllegalArgumentException ia )
    {
      throw ia;
    }
    catch ( NullPointerException npe )
    {
      throw npe;
    }
  }
}
