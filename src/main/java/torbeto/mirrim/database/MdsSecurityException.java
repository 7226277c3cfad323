/*
 * Security exception that prefixes the caller's message with MDS and a logger resource string.
 */
package torbeto.mirrim.database;

import net.rim.shared.SharedLogger;

public class MdsSecurityException extends SecurityException
{
  public MdsSecurityException(String msg)
  {
    super("MDS " + SharedLogger.getResource("HTTP_STATUS_503") + ": " + msg);
  }
}
