package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Contains data about revocation status of certificates that an OCSP responder
 * provider has retrieved.
 */
public interface ProviderResponseData
{
  /**
   * Certificate status codes. OcspRequestorThread maps responder statuses 0, 1 and 2 straight to
   * these and any other value to STATUS_UNKNOWN. NOT_PRESENT is negative so it cannot collide with
   * them.
   */
  public static final int STATUS_GOOD = 0;
  public static final int STATUS_REVOKED = 1;
  public static final int STATUS_UNKNOWN = 2;
  public static final int STATUS_NOT_PRESENT = -1;

  /**
   * These reuse the numbers of the status codes above, so a 0 means different things depending on
   * which field holds it.
   */
  public final static int OCSP_WITH_SIGNED_ISSUER = 0;
  public final static int CRL_VERIFIED = 1;
  public final static int CRL_UNVERIFIED = 2;
  public final static int OCSP_STAND_ALONE = 3;


  /**
   * Establishes a cached global value related to the entire OCSP
   * request
   *
   * @param fieldId -- identifies type of data
   * @param data -- byte data
   */
  void addGlobalField(int fieldId, byte[] data);


  /**
   * Caches field value for particular certificate
   *
   * @param certIndex -- index of the certificate
   * @param fieldId -- identifies type of data
   * @param data -- byte data
   */
  void addCertField(int certIndex, int fieldId, byte[] data);


  /**
   * Commits a status to the response for a particular cert
   *
   * @param certIndex
   * @param statusId
   */
  void setCertStatus(int certIndex, int statusId);


  /**
   * @return priority of certificate
   */
  int getPriority();


  /**
   * Sets the priority of certificate
   *
   * @param priority
   */
  void setPriority(int priority);
}
