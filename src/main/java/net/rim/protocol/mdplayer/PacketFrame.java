/*
 * Carries one packet's parts as separate byte arrays (header, body and payload) plus an optional
 * numeric status, in a mutable bean that callers fill through setters, read through getters and
 * reset with clear. Nothing in the class links the arrays to one another, so callers decide how
 * header, body and payload relate.
 */
package net.rim.protocol.mdplayer;

public class PacketFrame {
  
  /**
   * Each array field is null until set, and the setters keep the caller's array itself.
   */
  private byte[] header;
  private byte[] body;
  private byte[] payload;
  
  /**
   * A boxed Integer so that the status can be absent: it is null before setStatus and after clear,
   * and getStatus returns that null.
   */
  private Integer status;
  
  
  
  
  
  
  
  /**
   * Setter for payload
   *
   * @param payload
   */
  public void setPayload(byte[] payload) {
    try {
      this.payload = payload;
    } catch (NullPointerException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }
  
  /**
   * Setter for header
   *
   * @param header
   */
  public void setHeader(byte[] header) {
    try {
      this.header = header;
    } catch (NullPointerException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }
  
  /**
   * Setter for body
   *
   * @param body
   */
  public void setBody(byte[] body) {
    try {
      this.body = body;
    } catch (NullPointerException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }
  
  /**
   * Setter for status
   *
   * @param status
   */
  public void setStatus(Integer status) {
    try {
      // Accepts null, which leaves the frame with no status, as it had when built.
      this.status = status;
    } catch (NullPointerException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }

  /**
   * Getter for payload
   *
   * @return byte[]
   */
  public byte[] getPayload() {
    try {
      return this.payload;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }
  
  /**
   * Getter for header
   *
   * @return byte[]
   */
  public byte[] getHeader() {
    try {
      return this.header;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Getter for body
   *
   * @return byte[]
   */
  public byte[] getBody() {
    try {
      // Returns the stored reference, so changes made through it also change this frame's body.
      return this.body;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Getter for status
   *
   * @return Integer
   */
  public Integer getStatus() {
    try {
      return this.status;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Clears all fields.
   *
   */
  public void clear() {
    try {
      // Resets all four fields, including status, so a cleared frame reads the same as a newly
      // built one.
      this.header = null;
      this.body = null;
      this.payload = null;
      this.status = null;
    } catch (NullPointerException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }
  
}
