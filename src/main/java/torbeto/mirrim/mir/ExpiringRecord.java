package torbeto.mirrim.mir;

/**
 * 
 * A record with an optional expiry, plus active, flagged and pending states, a token and a retry count.
 * 
 */
public class ExpiringRecord {
  /**
   * 
   * The retry count of this record.
   */
  protected int        retryCount;

  /**
   * 
   * Whether the record is active.
   */
  protected boolean    active;

  /**
   * 
   * Flagged is a way to mark something.
   */
  protected boolean    flagged    = false;

  /**
   * 
   * Whether the record is pending.
   */
  protected boolean    pending;

  /**
   * 
   * The expiry of this record in epoch milliseconds; 0 means no expiry is set.
   */
  protected long       expiry;

  /**
   * 
   * A token-based name for the record.
   */
  protected String     token;

  /**
   * 
   * Initializes fields with default values.
   * 
   */
  public ExpiringRecord() {
    // token is not set here and stays null until setToken is called; flagged already starts false
    // from its field initializer.
    active = false;
    pending = false;
    expiry = 0;
    retryCount = 0;
  }

  /**
   * Returns the token of the record.
   * 
   * @return String
   */
  public String getToken() {
    return token;
  }

  /**
   * 
   * Returns the expiry of this record in epoch milliseconds.
   * 
   * @return long
   */
  public long getExpiry() {
    return expiry;
  }

  /**
   * 
   * Returns the retry count of this record as an integer.
   * 
   * @return int
   */
  public int getRetryCount() {
    return retryCount;
  }

  /**
   * 
   * Returns true if the record is active.
   * 
   * @return boolean
   */
  public boolean isActive() {
    return active;
  }

  /**
   * 
   * The application defines the meaning of flagged. Flagged is general purpose.
   * 
   * @return boolean
   */
  public boolean isFlagged() {
    return flagged;
  }

  /**
   * 
   * Returns true if the record is pending.
   * 
   * @return boolean
   */
  public boolean isPending() {
    return pending;
  }

  /**
   * Returns true only if the expiry field has a value AND the expiry has passed.
   * 
   * @return boolean
   */
  public boolean isExpired() {
    // Zero is the no-expiry marker and is tested first. Otherwise a past expiry, or one equal to
    // the current millisecond, returns true; for example, expiry = now - 1 gives true and
    // expiry = now + 1000 gives false.
    if (expiry == 0 || expiry > System.currentTimeMillis()) {
      return false;
    }
    return true;
  }

  /**
   * Sets the active parameter on the record.
   * 
   * @param active
   */
  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * 
   * Sets the flagged status of this record. The application is responsible for defining what flag means.
   * 
   * @param flagged
   */
  public void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }

  /**
   * Set whether a record is pending.
   * 
   * @param pending
   */
  public void setPending(boolean pending) {
    this.pending = pending;
  }

  /**
   * Sets the token for this record.
   * 
   * @param token
   */
  public void setToken(String token) {
    this.token = token;
  }

  /**
   * 
   * Sets the expiry for this record in epoch milliseconds.
   * 
   * @param expiry
   */
  public void setExpiry(long expiry) {
    this.expiry = expiry;
  }

  /**
   * 
   * Sets the retry count for this record. The retry count is an integer.
   * 
   * @param retryCount
   */
  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }
}
