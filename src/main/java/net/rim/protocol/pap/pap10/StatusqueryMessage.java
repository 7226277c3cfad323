/*
 * A status query request: a push id plus a list of addresses.
 */
package net.rim.protocol.pap.pap10;

public interface StatusqueryMessage {
  public java.lang.String getPushId();
  
  public void setPushId(java.lang.String pushId);
  
  public java.util.List getAddress();
}
