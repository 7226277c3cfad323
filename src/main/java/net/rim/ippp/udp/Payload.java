/*
 * Holds a string, stored in field data, and a byte array, stored in field tag; clear sets both to
 * null.
 */
package net.rim.ippp.udp;

public class Payload
{
  private byte[] tag;

  private String data;

  public Payload()
  {
  }

  public String getTag()
  {
    return data;
  };

  public byte[] getData()
  {
    return tag;
  };

  public void clear()
  {
    tag = null;
    data = null;
  }

  public void setTag(String value)
  {
    data = value;
  }

  public void setData(byte[] value)
  {
    tag = value;
  }
}
