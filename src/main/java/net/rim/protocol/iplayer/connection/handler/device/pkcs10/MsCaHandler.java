/*
 * Supplies a CertRequestDispatcher whose createHandler returns an MSCertHandler bound to the
 * dispatcher's output stream.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.DataOutputStream;

/**
 * MsCaHandler creates an MS CA handler class for an MS CA.
 */
public class MsCaHandler extends CertRequestDispatcher
{
  /**
   * Constructor 
   * 
   * @param output the DataOutputStream for the current object
   * @param id the user's email address
   */
  MsCaHandler(DataOutputStream output, String id)
  {
    super(output, id);
  }

  /**
   * Create the request handler
   * 
   * @param profile  the certificate profile
   * @param id user's email address
   * 
   * @return a new MS CA Request object
   */
  @Override
  public CertRequestHandler createHandler(PkcsRequestConfig profile, String id)
  {
    // A new handler is built on every call, from the inherited output stream plus the given
    // profile and email address.
    return new MSCertHandler(output, profile, id);
  }

}
