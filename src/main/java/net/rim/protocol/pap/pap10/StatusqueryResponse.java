/*
 * A status query reply: a push id plus a list of status query results.
 */
package net.rim.protocol.pap.pap10;

public interface StatusqueryResponse {
  public java.lang.String getPushId();
  
  public void setPushId(java.lang.String pushId);
  
  public java.util.List getStatusqueryResult();
}
