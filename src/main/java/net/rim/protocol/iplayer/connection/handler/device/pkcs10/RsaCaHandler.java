/*
 * Supplies a CertRequestDispatcher whose createHandler returns an RsaCaRequest, which talks HTTP
 * to the CA host named in the profile.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.DataOutputStream;

/**
 * This is the handler for a CA of type RSA.  It creates an RSA CA 
 * connection to an RSA CA.
 */
public class RsaCaHandler extends CertRequestDispatcher
{
  /**
   * Constructor 
   * 
   * @param output the DataOutputStream for the current object
   * @param id the user's email address
   */
  RsaCaHandler(DataOutputStream output, String id)
  {
    super(output, id);
  }

  /**
   * Create the request handler
   * 
   * @param profile  the certificate profile
   * @param id user's email address
   * 
   * @return CertRequestHandler  new handler for HTTP connections to RSA CA
   */
  @Override
  public CertRequestHandler createHandler(PkcsRequestConfig profile, String id)
  {
    // Each call creates a fresh RsaCaRequest that shares the dispatcher's inherited output stream,
    // so no per-request state carries over between calls.
    return new RsaCaRequest(output, profile, id);
  }
}
