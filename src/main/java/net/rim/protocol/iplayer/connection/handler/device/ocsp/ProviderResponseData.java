package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Interface for adding response data received from a CDMP provider. This interface is implemented by the ProviderDataSet class.
 */

public interface ProviderResponseData {

  /** Certificate status field of a field is known to be good */
  public static final int STATUS_GOOD = 0;

  /** Certificate status field of a field is known to be revoked */
  public static final int STATUS_REVOKED = 1;

  /** Certificate status field of a field is not known */
  public static final int STATUS_UNKNOWN = 2;

  /** Certificate status field of a field is not present (let another provider populate it later) */
  public static final int STATUS_NOT_PRESENT = -1;

  /*
   * The following are provider types for ranking. These are higher level indicators of the reliability or timeliness of the data returned.
   */
  /** Provider got status from OCSP with a signed issuer */
  static final public int OCSP_WITH_SIGNED_ISSUER = 10;

  /** Provider got status from a verified cache */
  static final public int CRL_VERIFIED = 20;

  /** Provider got status from a PGP keyserver */
  static final public int PGP_KEY_SERVER = 30;
  
  /** Provider got status from an unverified cache */
  static final public int CRL_UNVERIFIED = 40;

  /**
   * These ranking values step by 10, from 10 to 50. The STATUS_ values above are a separate scale
   * and use the same numbers as OCSPResponse's CERT_STATUS_ constants: 0 good, 1 revoked, 2
   * unknown, -1 not present.
   */
  static final public int OCSP_STAND_ALONE = 50;

  /**
   * Adds general field data to the object.
   * @param fieldID
   *          Field to store (use AddCertField if for the cert)
   * @param data
   *          Value of the field
   */
  public void addGlobalField(int fieldID, byte[] data);

  /**
   * Add a data record to this provider's certificate data. Note that even though devices will like to work with 1 cert per request, there is no guarantee that data will be requested / reported back in that manor.
   * @param certID
   *          Index of the certificate, if applicable.
   */

  public void addCertField(int certID, int fieldID, byte[] data);

  /** Sets the certificate's status, can be STATUS_GOOD,STATUS_REVOKED, STATUS_UNKNOWN.. */

  public void setCertStatus(int certID, int certStatus);

  /**
   * Get the priority that was previously set for this ProviderDataSet
   */
  public int getPriority();

  /**
   * Set the priority of this ProviderDataSet, this priority will indicate whether this object will replace some data that already existed with more recent information
   */
  public void setPriority(int priority);
}
