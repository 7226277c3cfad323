/*
 * Chooses the CA request dispatcher from a numeric CA type and passes the output stream and
 * identity through unchanged.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.DataOutputStream;

/**
 * Creates the dispatcher for the CA type of an IT policy profile: type 1 is an RSA CA, any other
 * type a Microsoft CA (MSCertHandler picks its default template for type 0).
 */
final class CaHandlerFactory
{
  private CaHandlerFactory()
  {
  }

  static CertRequestDispatcher createDispatcher(DataOutputStream output, int caType, String identity)
  {
    // Only an exact match with TYPE_ONE selects the RSA handler; every other value, unknown codes
    // included, gets the Microsoft handler.
    if (caType == ResponseCodes2.TYPE_ONE)
    {
      return new RsaCaHandler(output, identity);
    }
    return new MsCaHandler(output, identity);
  }
}
