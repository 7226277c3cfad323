/*
 * One status result: event time, message state, code, description and QualityOfService for the
 * addresses in its list. The address list is the only value without a setter, and every other
 * value except QualityOfService is a string.
 */
package net.rim.protocol.pap.pap10;

public interface StatusqueryResult {
  public java.lang.String getEventTime();
  
  public void setEventTime(java.lang.String eventTime);
  
  public java.util.List getAddress();
  
  public java.lang.String getMessageState();
  
  public void setMessageState(java.lang.String messageState);
  
  public java.lang.String getCode();
  
  public void setCode(java.lang.String code);
  
  public net.rim.protocol.pap.pap10.QualityOfService getQualityOfService();
  
  public void setQualityOfService(net.rim.protocol.pap.pap10.QualityOfService qualityOfService);
  
  public java.lang.String getDesc();
  
  public void setDesc(java.lang.String desc);
}
