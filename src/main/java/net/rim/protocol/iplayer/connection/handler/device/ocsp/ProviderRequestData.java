package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Interface for retrieving request data transmitted to a CDMP provider. This interface is implemented by the ProviderDataSet class.
 */

public interface ProviderRequestData {

  /**
   * Get all of the Certificate ID's that are stored in this data set. This interface does not specify a method of storing/tracking the Certificate ID's. Using J2SE for example, the Certificates will be stored in a Hashtable, and the ID's will be the keys into the hashtable.
   */
  public int[] getCertIds();

  /**
   * Returns the requested certificate field.
   */
  public byte[] getCertField(int certID, int fieldID);

  /**
   * Returns the requested global field.
   */
  public byte[] getGlobalField(int fieldID);

}
