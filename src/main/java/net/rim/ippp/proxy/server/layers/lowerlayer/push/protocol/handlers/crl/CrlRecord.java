/*
 * Holds a record's type, created and updated times, expiry, count and enabled flag as read-only
 * values. toBytes gives the record a compact binary form, and equals compares the records field by
 * field.
 */
package net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.crl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CrlRecord
{
  private int type;
  private long createdTime;
  private long updatedTime;
  private long expiry;
  private int count;
  private boolean enabled;

  public CrlRecord(int type, long createdTime, long updatedTime, long expiry, int count, boolean enabled)
  {
    this.type = type;
    this.createdTime = createdTime;
    this.updatedTime = updatedTime;
    this.expiry = expiry;
    this.count = count;
    this.enabled = enabled;
  }

  public int getType()
  {
    return type;
  }

  public long getCreatedTime()
  {
    return createdTime;
  }

  public long getUpdatedTime()
  {
    return updatedTime;
  }

  public long getExpiry()
  {
    return expiry;
  }

  public int getCount()
  {
    return count;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public byte[] toBytes()
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      // Layout, big-endian through DataOutputStream: a 4-byte type, then 8-byte createdTime and
      // 8-byte updatedTime. Only for type 1 does an 8-byte expiry and a 4-byte count follow. That
      // makes 20 bytes for other types and 32 for type 1, and enabled is never written.
      dos.writeInt(type);
      dos.writeLong(createdTime);
      dos.writeLong(updatedTime);
      if (type == 1)
      {
        dos.writeLong(expiry);
        dos.writeInt(count);
      }
      dos.close();
      baos.close();
      return baos.toByteArray();
    }
    catch (IOException ioe) {
    }
    // This is reached only when writing throws IOException, and the caller then receives null
    // instead of bytes.
    return null;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if ((obj instanceof CrlRecord))
    {
      CrlRecord crlRecord = (CrlRecord)obj;
      // All six fields are compared, including expiry and count for records of a type other than
      // 1, which toBytes leaves out. Two records with identical bytes can therefore still compare
      // unequal.
      if (crlRecord.type != type)
        return false;
      if (crlRecord.createdTime != createdTime)
        return false;
      if (crlRecord.updatedTime != updatedTime)
        return false;
      if (crlRecord.expiry != expiry)
        return false;
      if (crlRecord.count != count)
        return false;
      if (crlRecord.enabled != enabled)
        return false;
      return true;
    }

    return false;
  }
}
