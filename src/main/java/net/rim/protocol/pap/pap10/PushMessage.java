/*
 * Push request settings. Every value is a string except the address list and the QualityOfService:
 * push id, where notification is requested, the deliver-after and deliver-before timestamps, a
 * source reference and whether progress notes are requested. Timestamps and flags are kept as
 * unparsed text, so any format checking happens outside these accessors.
 */
package net.rim.protocol.pap.pap10;

public interface PushMessage {
  public java.lang.String getPushId();
  
  public void setPushId(java.lang.String pushId);
  
  public java.lang.String getPpgNotifyRequestedTo();
  
  public void setPpgNotifyRequestedTo(java.lang.String ppgNotifyRequestedTo);
  
  public java.lang.String getDeliverAfterTimestamp();
  
  public void setDeliverAfterTimestamp(java.lang.String deliverAfterTimestamp);
  
  public java.util.List getAddress();
  
  public java.lang.String getSourceReference();
  
  public void setSourceReference(java.lang.String sourceReference);
  
  public net.rim.protocol.pap.pap10.QualityOfService getQualityOfService();
  
  public void setQualityOfService(net.rim.protocol.pap.pap10.QualityOfService qualityOfService);
  
  public java.lang.String getDeliverBeforeTimestamp();
  
  public void setDeliverBeforeTimestamp(java.lang.String deliverBeforeTimestamp);
  
  public java.lang.String getProgressNotesRequested();
  
  public void setProgressNotesRequested(java.lang.String progressNotesRequested);
}
