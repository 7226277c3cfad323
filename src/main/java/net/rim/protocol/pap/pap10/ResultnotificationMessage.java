/*
 * A result notice for a push identified by its push id. It carries event and received times,
 * sender address and name, the single target Address, message state, code, QualityOfService and a
 * description. Every value except Address and QualityOfService is a plain string with a getter and
 * a setter, so times and states are neither parsed nor checked here.
 */
package net.rim.protocol.pap.pap10;

public interface ResultnotificationMessage {
  public java.lang.String getPushId();
  
  public void setPushId(java.lang.String pushId);
  
  public java.lang.String getEventTime();
  
  public void setEventTime(java.lang.String eventTime);
  
  public java.lang.String getReceivedTime();
  
  public void setReceivedTime(java.lang.String receivedTime);
  
  public java.lang.String getSenderAddress();
  
  public void setSenderAddress(java.lang.String senderAddress);
  
  public java.lang.String getSenderName();
  
  public void setSenderName(java.lang.String senderName);
  
  public net.rim.protocol.pap.pap10.Address getAddress();
  
  public void setAddress(net.rim.protocol.pap.pap10.Address address);
  
  public java.lang.String getMessageState();
  
  public void setMessageState(java.lang.String messageState);
  
  public java.lang.String getCode();
  
  public void setCode(java.lang.String code);
  
  public net.rim.protocol.pap.pap10.QualityOfService getQualityOfService();
  
  public void setQualityOfService(net.rim.protocol.pap.pap10.QualityOfService qualityOfService);
  
  public java.lang.String getDesc();
  
  public void setDesc(java.lang.String desc);
}
