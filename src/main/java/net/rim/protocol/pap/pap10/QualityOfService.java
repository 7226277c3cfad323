/*
 * Delivery preferences held as plain strings: bearer and network, a flag for each saying whether
 * it is required, plus delivery method and priority. The required flags are text rather than
 * booleans, so their allowed values are not enforced here.
 */
package net.rim.protocol.pap.pap10;

public interface QualityOfService {
  public java.lang.String getBearer();
  
  public void setBearer(java.lang.String bearer);
  
  public java.lang.String getNetwork();
  
  public void setNetwork(java.lang.String network);
  
  public java.lang.String getBearerRequired();
  
  public void setBearerRequired(java.lang.String bearerRequired);
  
  public java.lang.String getDeliveryMethod();
  
  public void setDeliveryMethod(java.lang.String deliveryMethod);
  
  public java.lang.String getPriority();
  
  public void setPriority(java.lang.String priority);
  
  public java.lang.String getNetworkRequired();
  
  public void setNetworkRequired(java.lang.String networkRequired);
}
