/*
 * Mutable holder for one IM lower-layer packet: its payload bytes, the sender, and a disconnect
 * reason and code. The payload length is kept alongside the bytes for toString.
 */
package net.rim.ippp.im;

public class ImLayerPacket

{
  private byte[] data;
  private int dataLength;
  private String disconnectReason;
  private int disconnectCode;
  private String sender;


  /**
   * Returns the sender of the data.
   * @return the senderId
   */
  public String getSender() {
    return this.sender;
  }

  /**
   * @param sender The sender of the data
   */
  public void setSender(String sender) {
    this.sender = sender;
  }

  public byte[]getData()
  {
    return data;
  }

  public String getDisconnectReason()
  {
    return disconnectReason;
  }


  public int getDisconnectCode()
  {
    return disconnectCode;
  }

  /**
   * Drops the payload and reason only; the disconnect code and sender keep their values.
   */
  public void clear()
  {
    data = null;
    disconnectReason = null;
  }

  public void setData(byte[] b)
  {
    data = b;

    // A null array is recorded as length 0.
    dataLength = (data != null ? data.length : 0);
  }

  public void setDisconnectReason(String s)
  {
    disconnectReason = s;
  }

  public void setDisconnectCode(int i)
  {
    disconnectCode = i;
  }

  public String toString()
  {
    return "IMLayerLowerLayer Packet - >  DIS: = "+getDisconnectReason()+ "  DATALEN: =  " +dataLength  ;
  }

}
