/*
 * Per-client writer thread. Other threads call enqueue to append SrpPackets to pending, and run
 * takes them in arrival order, writing and flushing each to the output stream. The loop ends when
 * the global shutdown flag or the shutdown method is set. On any write error it closes the stream
 * and exits.
 */
package net.rim.ippp.internal.core.connector.srph.thread;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.rim.ippp.internal.core.connector.srp.error.InitException;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.internal.core.connector.srph.SrphState;
import net.rim.ippp.internal.core.connector.srph.util.Trace;
import net.rim.ippp.translation.GmeLayer;

public class PacketWriter extends Thread {
  private DataOutputStream output;  // Used to write back to the client
  private GmeLayer sink;
  private ArrayList pending;

	private boolean stopped;
	
  public PacketWriter(ThreadGroup group, String name, DataOutputStream outputStream) 
      throws InitException {
    super(group, name);
    output = outputStream;
    pending = new ArrayList();
  }

  
  public synchronized void enqueue(SrpPacket packet) {
    synchronized (pending) {
      pending.add(packet);
      pending.notify();
    }
  }
  
	public void shutdown(){
		this.stopped=true;
	}
	
  @Override
  public void run() {
    SrpPacket packet; // Response to be forwarded back to the client

    while (!SrphState.isShutdown() && !stopped) {
      try {
        packet = null;
        synchronized (pending) {
          if (pending.isEmpty()) {
            // The 5-second timeout lets the loop re-check the stop flags even when no packets
            // arrive.
            pending.wait(5000);
          }
          // After a timeout the list may still be empty, so the size is checked again before
          // removing.
          if (pending.size() > 0) {
            packet = (SrpPacket)pending.remove(0);
          }
        }
        // The write happens outside the lock, so enqueue is not blocked while slow I/O runs.
        if (packet != null) {
          packet.writeTo(output);
          output.flush();
        }
      } catch (InterruptedException ie) {
          // OK
      } catch (Throwable e) {
        // Trace a detailed report on the error
        Trace.log(4, e);
        
        // Terminate.
        try {
          // Closing the stream ends the connection for the client before the thread exits.
          output.close();
        } catch (IOException ignored) {}
        return;
      }
    }
  }
}
