/*
 * A reply to a result notification. It carries a push id, one Address, and code and description
 * strings, each with a getter and a setter.
 */
package net.rim.protocol.pap.pap10;

public interface ResultnotificationResponse {
  public java.lang.String getPushId();
  
  public void setPushId(java.lang.String pushId);
  
  public net.rim.protocol.pap.pap10.Address getAddress();
  
  public void setAddress(net.rim.protocol.pap.pap10.Address address);
  
  public java.lang.String getCode();
  
  public void setCode(java.lang.String code);
  
  public java.lang.String getDesc();
  
  public void setDesc(java.lang.String desc);
}
