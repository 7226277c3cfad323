package net.rim.ippp.a.b.g.m.push;

/**
 * A checked exception holding a message and a separate reason, which may be null.
 */
public class PushException extends Exception {
  /**
   * The specific reason for the failure.
   */
  private String reason = null;

  public PushException(String msg, String reason) {
    super(msg);
    this.reason = reason;
  }

  public String getReason() {
    return reason;
  }
}
