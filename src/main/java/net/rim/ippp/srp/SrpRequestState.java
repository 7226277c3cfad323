/*
 * Mutable holder for one request's key, data, name, text, sequence and active flag, with no logic
 * beyond getters and setters.
 */
package net.rim.ippp.srp;

/**
 * Holds the state of a request.
 */
public class SrpRequestState {
  private Integer key;
  private byte[] data;
  private String name;
  private boolean active=false;
  private String text ;
  private int sequence ;

  public int getSequence() {
    return sequence;
  }

  public void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public String getText() {
    return text;
  }

  public void setText(String string) {
    text = string;
  }

  public byte[] getData() {
    return data;
  }

  public String getName() {
    return name;
  }

  public Integer getKey() {
    return key;
  }

  /**
   * Clears only data, name and key; the active flag, text and sequence keep their values.
   */
  public void reset() {
    data=null;
    name=null;
    key=null;
  }

  public void setData(byte[] bs) {
    data=bs;
  }

  public void setName(String string) {
    name=string;
  }

  public void setKey(Integer newKey) {
    key=newKey;
  }

  public void setActive(boolean on) {
    active=on;
  }

  public boolean isActive() {
    return active;
  }
}
