/*
 * Holds one lower-layer packet in mutable form: the raw data bytes, an integer ID, a device
 * identification string and a lower-layer ID, all set through setters and summarized by toString.
 */
package net.rim.protocol.iplayer;

public class LowerLayerPacket {

  // ************ Variables *************
  private int dataLength;
  private byte[] data;
  private int id;
  private String deviceIdentification;

  protected String lowerLayerId;

  public String getLowerLayerId() {
    return lowerLayerId;
  }

  public void setLowerLayerId(String lowerLayerId) {
    this.lowerLayerId = lowerLayerId;
  }


  // ************ Constructors *************   

  public LowerLayerPacket() {
  }

  // ************ Public Methods *************

  public byte[] getData() {
    return data;
  }

  public String getDeviceIdentification() {
    return deviceIdentification;
  }

  public int getID() {
    return id;
  }

  public void reset() {
    data = null;
    deviceIdentification = null;
  }

  public void setData(byte[] bs) {
    data = bs;
    // The length is cached so that toString reports 0 when the array is null. reset clears data
    // but not this field, so after reset toString still shows the last length.
    dataLength = (data != null ? data.length : 0);
  }


  public void setDeviceIdentification(String dis) {
    deviceIdentification = dis;
  }

  public void setID(int i) {
    id = i;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("IPLayerLowerLayer Packet - >  ");
    sb.append("DIS: = ").append(getDeviceIdentification());
    sb.append("  DATALEN: =  ").append(dataLength);

    return sb.toString();
  }
}
