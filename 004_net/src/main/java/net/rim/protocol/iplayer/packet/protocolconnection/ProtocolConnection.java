/*
 * Abstract base for a protocol connection. Subclasses supply binding to a target, connect and
 * disconnect, reading and writing their state on data streams, the protocol version and log
 * attributes. This class keeps a numeric tag, its name and a timeout as plain fields that callers
 * set and read.
 */
package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.utility.logging.attribute.PaneLogAttribute;

public abstract class ProtocolConnection
{
  private int tag;
  private String tagName;
  /**
   * The text ends with a colon, so a value can be appended straight after it.
   */
  protected final String Message_Protocol_Version_Not_Supported = "Protocol version is not supported:";
  /**
   * Zero until setTimeOut is called; the setter stores any value, including negatives, without
   * checking it.
   */
  private long timeOut = 0L;

  public abstract void bindTo(Object target)
    throws IOException;

  public abstract void connect()
    throws IOException;

  public abstract void disconnect()
    throws IOException;

  public abstract void writeToStream(DataOutputStream output)
    throws IOException;

  public abstract void readFromStream(DataInputStream input)
    throws IOException;

  public abstract DataInputStream getDataInputStream();

  public abstract DataOutputStream getDataOutputStream();

  public abstract int getVersion();

  public abstract void appendLogAttributes(PaneLogAttribute attribute);

  public int getTag()
  {
    return this.tag;
  }

  public String getTagName()
  {
    return this.tagName;
  }

  public void setTag(int tag)
  {
    this.tag = tag;
  }

  public void setTagName(String tagName)
  {
    this.tagName = tagName;
  }

  public void setTimeOut(long timeOut)
  {
    this.timeOut = timeOut;
  }

  public long getTimeOut()
  {
    return this.timeOut;
  }
}
