/*
 * String accessors for a bad-message response: a result code, the rejected message fragment and a
 * description.
 */
package net.rim.protocol.pap.pap10;

public interface BadmessageResponse {
  public java.lang.String getCode();
  
  public void setCode(java.lang.String code);
  
  public java.lang.String getBadMessageFragment();
  
  public void setBadMessageFragment(java.lang.String badMessageFragment);
  
  public java.lang.String getDesc();
  
  public void setDesc(java.lang.String desc);
}
