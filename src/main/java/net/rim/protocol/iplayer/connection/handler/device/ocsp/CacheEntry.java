package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Data structure to hold information stored in the certificate cache
 */
class CacheEntry
{
  /**
   * Revocation status of certificate
   */
  public CertStatus status = null;

  /**
   * Time for when new request should be made
   */
  public Long expiry = null;

  /**
   * Number of entries in cache with current status
   */
  public int count = 0;

  private final CertificateCache cache;


  /**
   * Constructs a new CacheEntry
   */
  private CacheEntry(CertificateCache cache)
  {
    this.cache = cache;
  }

  /**
   * The helper argument is neither stored nor read. It only makes this constructor reachable from
   * the package, unlike the private one.
   */
  CacheEntry(CertificateCache cache, OcspHelper helper)
  {
    this(cache);
  }
 }
