/*
 * Mutable holder for one byte array, returned by getData as the same reference that was stored.
 */
package net.rim.ippp.transport;

public class PayloadHolder {

   private byte[] data;

   public byte[] getData() {
      return data;
   }

   public void clearData() {
      data = null;
   }

   public void setData(byte[] data) {
      this.data = data;
   }

}
