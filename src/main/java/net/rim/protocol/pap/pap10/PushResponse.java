/*
 * A reply to a push: the push id, a list of progress notes and one ResponseResult, with sender
 * address, sender name and reply time as strings. The progress-note list is the only value without
 * a setter.
 */
package net.rim.protocol.pap.pap10;

public interface PushResponse {
  public java.lang.String getPushId();
  
  public void setPushId(java.lang.String pushId);
  
  public java.util.List getProgressNote();
  
  public net.rim.protocol.pap.pap10.ResponseResult getResponseResult();
  
  public void setResponseResult(net.rim.protocol.pap.pap10.ResponseResult responseResult);
  
  public java.lang.String getSenderAddress();
  
  public void setSenderAddress(java.lang.String senderAddress);
  
  public java.lang.String getSenderName();
  
  public void setSenderName(java.lang.String senderName);
  
  public java.lang.String getReplyTime();
  
  public void setReplyTime(java.lang.String replyTime);
}
