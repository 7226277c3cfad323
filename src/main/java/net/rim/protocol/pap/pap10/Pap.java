package net.rim.protocol.pap.pap10;

public interface Pap {
  public java.lang.String getProductName();
  
  public void setProductName(java.lang.String productName);
  
  /**
   * Untyped content; callers must cast it to reach type-specific methods.
   */
  public java.lang.Object getContent();
  
  public void setContent(java.lang.Object content);

  /**
   * The content as a live list of at most one entity: adding sets the content.
   */
  public java.util.List getPushMessageOrPushResponseOrCancelMessageOrCancelResponseOrResultnotificationMessageOrResultnotificationResponseOrStatusqueryMessageOrStatusqueryResponseOrCcqMessageOrCcqResponseOrBadmessageResponse();
}
