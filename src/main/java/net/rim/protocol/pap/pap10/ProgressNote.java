/*
 * One progress entry made of time, stage and note strings; the time is kept as raw text and is not
 * parsed.
 */
package net.rim.protocol.pap.pap10;

public interface ProgressNote {
  public java.lang.String getTime();
  
  public void setTime(java.lang.String time);
  
  public java.lang.String getStage();
  
  public void setStage(java.lang.String stage);
  
  public java.lang.String getNote();
  
  public void setNote(java.lang.String note);
}
