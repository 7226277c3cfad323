package net.rim.ippp.lowerlayer;

/**
 * Plain holder for one packet's payload, destination PIN, status and source id.
 */
public class LowerLayerPacket {
  // User Data
  private byte[] data;

  private int dataLength;

  // Data Destination PIN.
  private String destination;

  // Packet Status
  private int status;

  // Source Id of the packet
  public String sourceId;

  /**
   * sourceId
   * 
   * @return Returns the sourceId.
   */
  public String getSourceId() {
    return sourceId;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  /**
   * Empty Constructor for the LowerLayerPacket
   */
  public LowerLayerPacket() {
  }

  /**
   * Get the data of the packet
   */
  public byte[] getData() {
    return data;
  }

  /**
   * Get the destination of the packet
   */
  public String getDestination() {
    return destination;
  }

  /**
   * Get the Status of the packet
   */
  public int getStatus() {
    return status;
  }

  /**
   * Clear the data and the destination of the packet
   */
  public void clearData() {
    this.data = null;
    this.destination = null;
  }

  /**
   * Set the data of the packet and its length
   */
  public void setData(byte[] data) {
    this.data = data;
    // dataLength follows the array set here, and null data gives 0. clearData does not reset it,
    // so toString keeps reporting the last length set.
    this.dataLength = this.data != null ? this.data.length : 0;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }

  /**
   * Set the status of the Packet
   */
  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * Destination and data length of the packet
   */
  public String toString() {
    return "IPLayerLowerLayer Packet - >  " + "DIS: = " + getDestination()
        + "  DATALEN: =  " + dataLength;
  }

}
