package net.rim.protocol.srp.io;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.srp.packet.SrpPacket;

/**
 * A SrpInputStream is a DataInputStream used to read SRP messages.
 */
public class SrpInputStream extends DataInputStream
{

  /**
   * Constructor for SrpInputStream.
   * 
   * @param i
   *            the stream to read messages from
   */
  public SrpInputStream(DataInputStream i)
  {
    // The wrapped stream is the caller's; close() below leaves it open.
    super(i);
  }

  /**
   * Does nothing, so the underlying stream stays open.
   */
  @Override
  public void close()
  {
    // no-op
  }

  /**
   * Reads a message from the stream.
   * 
   * @return SrpPacket
   * @exception IOException
   *                if the message cannot be read
   */
  public synchronized SrpPacket readMessage() throws IOException
  {
    // Synchronized so two callers cannot interleave reads and split one message's bytes between
    // them.
    return new SrpPacket(this);
  }
}
