/*
 * Builds the message from "MDS ", the HTTP_STATUS_503 resource text and ": ". A message "denied"
 * becomes "MDS <resource text>: denied".
 */
package torbeto.mirrim.gateway;

import net.rim.shared.SharedLogger;

/**
 * Security exception whose message is prefixed with the MDS 503 status text.
 */
public class MdsSecurityException extends SecurityException
{
  /**
   * Constructor
   */
  public MdsSecurityException(String msg)
  {
    super("MDS " + SharedLogger.getResource("HTTP_STATUS_503") + ": " + msg);
  }
}
