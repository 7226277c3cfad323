/*
 * The outcome of a request, held as a code string and a description string.
 */
package net.rim.protocol.pap.pap10;

public interface ResponseResult {
  public java.lang.String getCode();
  
  public void setCode(java.lang.String code);
  
  public java.lang.String getDesc();
  
  public void setDesc(java.lang.String desc);
}
