package net.rim.ippp.internal.proxy.service.iplayer;

/**
 * 
 * LowerLayerPacket - holds the data, destination and id of a lower layer
 * packet.
 */
public class LowerLayerPacket {
  /**
   * The label is public, so it can be changed without going through setLabel.
   */
  public String label;

  /*
   * Returns the label.
   * 
   * @return String
   */
  public String getLabel() {
    return label;
  }

  /*
   * Sets the label.
   * 
   * @param label The label to set
   */
  public void setLabel(String label) {
    this.label = label;
  }

  public byte[] getData() {
    return data;
  }

  public String getDestination() {
    return destination;
  }

  public int getId() {
    return id;
  }

  /**
   * Only data and destination are reset. id, label and the cached dataLength keep their values, so
   * toString still reports the old length.
   */
  public void clear() {
    this.data = null;
    this.destination = null;
  }

  public void setData(byte[] mData) {
    data = mData;
    // The length is captured at set time. A null array gives 0.
    dataLength = data != null ? data.length : 0;
  }

  public void setDestination(String mDestination) {
    destination = mDestination;
  }

  public void setId(int mid) {
    id = mid;
  }

  public String toString() {
    StringBuffer str = new StringBuffer();
    str.append("IPLayerLowerLayer Packet - >  DIS: = " + getDestination() + "  DATALEN: =  " + dataLength);
    return str.toString();
  }

  private String destination;

  private byte[] data;

  private int dataLength;

  private int id;
}
