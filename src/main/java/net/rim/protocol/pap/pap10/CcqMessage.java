/*
 * A query message that holds an app id, a single Address and a query id, each with a getter and a
 * setter.
 */
package net.rim.protocol.pap.pap10;

public interface CcqMessage {
  public java.lang.String getAppId();
  
  public void setAppId(java.lang.String appId);
  
  public net.rim.protocol.pap.pap10.Address getAddress();
  
  public void setAddress(net.rim.protocol.pap.pap10.Address address);
  
  public java.lang.String getQueryId();
  
  public void setQueryId(java.lang.String queryId);
}
