package net.rim.protocol.im;

/**
 * Represents an IMLowerLayer packet
 */
public class IMLowerLayerPacket {
   /**
    * Holds the array as given, and getData returns that same reference.
    */
   private byte[] data;

   private int dataLength;

   private String deviceIdentificationString;

   private int id;

   private String lowerLayerId;

   public String getLowerLayerId() {
      return lowerLayerId;
   }

   public void setLowerLayerId(String lowerLayerId) {
      this.lowerLayerId = lowerLayerId;
   }

   /**
    * Returns the data
    * 
    * @return the data
    */
   public byte[] getData() {
      return data;
   }

   /**
    * Returns the device id
    * 
    * @return the device id
    */
   public String getDeviceIdentificationString() {
      return deviceIdentificationString;
   }

   /**
    * Returns the id
    * 
    * @return the id
    */
   public int getID() {
      return id;
   }

   /**
    * Resets the members
    */
   public void reset() {
      // Only data and the device id are cleared; id and lowerLayerId keep their values.
      data = null;
      deviceIdentificationString = null;
   }

   /**
    * Set the data
    * 
    * @param data
    *           the data
    */
   public void setData(byte[] data) {
      this.data = data;
      // The length is recorded here, 0 for null, so toString can report it without touching data.
      dataLength = this.data != null ? this.data.length : 0;
   }

   /**
    * Set the device id
    * 
    * @param string
    *           the device id
    */
   public void setDeviceIdentificationString(String string) {
      deviceIdentificationString = string;
   }

   /**
    * Set the id
    * 
    * @param id
    *           the id
    */
   public void setID(int id) {
      this.id = id;
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("IMLayerLowerLayer Packet - >  DIS: = ");
      buffer.append(getDeviceIdentificationString());
      buffer.append("  DATALEN: =  ");
      buffer.append(dataLength);
      return buffer.toString();
   }
}
