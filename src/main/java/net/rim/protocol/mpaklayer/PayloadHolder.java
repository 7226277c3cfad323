/*
 * Wraps a single byte array that callers set, read and reset; the array is held by reference and
 * is null until set or after clear.
 */
package net.rim.protocol.mpaklayer;

public class PayloadHolder {

  private byte[] data;
  


  /**
   * Setter for data
   *
   * @param data
   */
  public void setData(byte[] data) {
    try {
      this.data = data;
    } catch (NullPointerException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }

  /**
   * Getter for data
   *
   * @return byte[]
   */
  public byte[] getData() {
    try {
      // Returns the stored array itself, not a copy, so writes to it change the held data.
      return this.data;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Clears the data.
   *
   */
  public void clear() {
    try {
      this.data = null;
    } catch (NullPointerException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }

}
