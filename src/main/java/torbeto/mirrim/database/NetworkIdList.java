/*
 * Encodes a list of network IDs, parsed from a string, into a byte payload for the inherited
 * load-sharing base, with type code 9 and a fixed list name. The payload is one count byte
 * followed by each ID as a four-byte big-endian int. The byte-array constructor takes an already
 * encoded payload as it is. The tag is kept apart from the payload and is set only through setTag.
 */
package torbeto.mirrim.database;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class NetworkIdList extends LoadSharingBase
{
  /**
   * Null until setTag is called; neither constructor sets it.
   */
  Byte tag;
  byte[] data;

  public NetworkIdList(String ids)
    throws Throwable
  {
    // Null or empty input leaves data null.
    if ((ids == null) || (ids.equals("")))
      return;
    int[] uids = parseIntList(ids);
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
    DataOutputStream dOut = new DataOutputStream(bOut);
    try {
      // count as one byte, then each id as an int
      dOut.writeByte(uids.length);

      for (int i = 0; i < uids.length; i++)
        dOut.writeInt(uids[i]);
      // Closing flushes the stream before the buffered bytes are copied out.
      dOut.close();
      this.data = bOut.toByteArray();
    } catch (Throwable e) {
      e.fillInStackTrace();
      throw e;
    }
  }

  public NetworkIdList(byte[] bytes)
  {
    this.data = bytes;
  }

  protected byte[] getData()
  {
    try {
      return this.data; } catch (NullPointerException npe) {
      throw npe; } catch (IllegalArgumentException iae) {
      throw iae;
    }
  }

  protected Byte getTag()
  {
    try {
      return this.tag; } catch (NullPointerException npe) {
      throw npe; } catch (IllegalArgumentException iae) {
      throw iae;
    }
  }

  public String getListName()
  {
    try {
      return "DatatacNetworkIdList";
    } catch (NullPointerException npe) {
      throw npe; } catch (IllegalArgumentException iae) {
      throw iae;
    }
  }

  protected void setTag(Byte value)
  {
    try {
      this.tag = value;
    } catch (NullPointerException npe) {
      throw npe; } catch (IndexOutOfBoundsException ioe) {
      throw ioe;
    }
  }

  protected Integer getTypeCode()
  {
    try {
      return new Integer(9);
    } catch (IndexOutOfBoundsException ioe) {
      throw ioe; } catch (IllegalArgumentException iae) {
      throw iae;
    }
  }
}
