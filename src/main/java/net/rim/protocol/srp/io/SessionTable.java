/*
 * Wraps an output stream so that each SRP packet is serialized and flushed in one locked call.
 */
package net.rim.protocol.srp.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.rim.protocol.srp.packet.SrpPacket;

/**
 * The writing side of an SRP connection: a DataOutputStream that SRP packets are written to, the
 * counterpart of <code>SrpInputStream</code>.
 */
public class SessionTable extends DataOutputStream
{
  public SessionTable(OutputStream out)
  {
    super(out);
  }

  /**
   * Writes a whole packet and flushes it. Synchronized so that packets written by several threads
   * do not interleave.
   */
  public synchronized void write(SrpPacket packet) throws IOException
  {
    packet.writeToStream(this);
    // The flush runs under the same lock as the write, so a packet reaches the underlying stream
    // before another thread's packet can begin.
    flush();
  }
}
