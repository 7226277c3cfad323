/*
 * A cancel reply: a push id plus a list of cancel results.
 */
package net.rim.protocol.pap.pap10;

public interface CancelResponse {
  public java.lang.String getPushId();
  
  public void setPushId(java.lang.String pushId);
  
  public java.util.List getCancelResult();
}
