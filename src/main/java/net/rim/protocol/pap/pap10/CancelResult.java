/*
 * One cancel outcome: the addresses it covers, plus code and description strings.
 */
package net.rim.protocol.pap.pap10;

public interface CancelResult {
  public java.util.List getAddress();
  
  public java.lang.String getCode();
  
  public void setCode(java.lang.String code);
  
  public java.lang.String getDesc();
  
  public void setDesc(java.lang.String desc);
}
