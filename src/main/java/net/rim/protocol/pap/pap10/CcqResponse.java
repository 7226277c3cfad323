/*
 * A reply type that holds a single Address plus code, description and query id strings, each
 * readable and writable.
 */
package net.rim.protocol.pap.pap10;

public interface CcqResponse {
  public net.rim.protocol.pap.pap10.Address getAddress();
  
  public void setAddress(net.rim.protocol.pap.pap10.Address address);
  
  public java.lang.String getCode();
  
  public void setCode(java.lang.String code);
  
  public java.lang.String getDesc();
  
  public void setDesc(java.lang.String desc);
  
  public java.lang.String getQueryId();
  
  public void setQueryId(java.lang.String queryId);
}
