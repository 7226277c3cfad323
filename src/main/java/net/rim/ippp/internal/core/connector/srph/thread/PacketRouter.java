package net.rim.ippp.internal.core.connector.srph.thread;

import java.io.InterruptedIOException;

import net.rim.ippp.internal.core.connector.srp.error.InitException;
import net.rim.ippp.internal.core.connector.srp.header.HeaderFactory;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.internal.core.connector.srp.packet.field.BytesField;
import net.rim.ippp.internal.core.connector.srp.packet.field.IntegerField;
import net.rim.ippp.internal.core.connector.srph.SrphState;
import net.rim.ippp.internal.core.connector.srph.util.LogConstants;
import net.rim.ippp.internal.core.connector.srph.util.Trace;
import net.rim.ippp.core.base.gme.messaging.transport.message.Message2;
import net.rim.ippp.translation.ChannelFactory;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Receives Message2 packets from the GME channel, wraps each in an SrpPacket and queues it on the
 * PacketWriter routed for its content id.
 */
public class PacketRouter extends Thread {
  private ChannelFactory packetSource;
  private ThreadGroup group;
  private PaneLogAttribute logAttribute;
  /**
   * Static, so it is shared by all instances. Once any instance raises it to 250, it never goes
   * back to 150.
   */
  private static int maxQueueSize = 150;

  
  public PacketRouter(ThreadGroup group, String name) 
      throws InitException {
    super(group, name);
    long maxMemory = Runtime.getRuntime().maxMemory();
    // Allow a larger queue when at least 300 MB of heap is available
    if (maxMemory >= 314572800L) {
      maxQueueSize = 250;
    }
    Trace.log(3, "maxMem: " + maxMemory + " maxQueueSize: " + maxQueueSize);
    try {
    	this.group=group;
      // Uses SrphState's protocol, which must be set before construction.
      packetSource = ChannelFactory.open(SrphState.getProtocol(),
                                            "GME", 
                                            1);
      initLog();
    } catch (Throwable t) {
      // Initialization failed. Throw an exception
      throw new InitException(t.toString());
    }
  }

  private void initLog() throws Throwable {      
    logAttribute = new PaneLogAttribute();
  }
  
  private void logPacket(Message2 packet){
  	logAttribute.add(LogConstants.ENTRY_TYPE, LogConstants.PACKET_ENTRY);
  	packet.addLogAttributes(logAttribute);

  	Trace.log(4, logAttribute);
  	logAttribute.reset();
  }
  

  @Override
  public void run() {
    Message2 packet; // Packet received from the interface
    String binNumber; // Bin number to which the packet is addressed
    PacketWriter writer;  // Used to match the Bin number to a packet thread queue
    SrpPacket srpPacket;  // Used to build a packet to send to the client

    Trace.log(4, getName(), LogConstants.THREAD_STARTED);
   
    while (!SrphState.isShutdown()) {
      try {
        // Receive the next packet from the interface
        packet = (Message2)packetSource.receive();
        
        if (SrphState.isLogging())	
          logPacket(packet);

        // Figure out where to send the packet
        binNumber = new String(packet.getContentId());
        // Falls back to the "*" route. Null means the packet is dropped after logging.
        writer = SrphState.findRoute(binNumber);
        
        if (writer != null) {
          // Type 1, a header, the transaction id, then the encoded message, in that field order.
          srpPacket = new SrpPacket();
          srpPacket.setType((byte)1);
          srpPacket.setHeader(HeaderFactory.create());
          // Echo the packet's transaction id.
          srpPacket.addField(new IntegerField(packet.getTransactionId()));
          // Store the encoded message bytes.
          srpPacket.addField(new BytesField(packet.encode()));
          writer.enqueue(srpPacket);
        } else {
          Trace.log(1, "Unknown packet destination: " + binNumber);
        }
      } catch (InterruptedIOException ignored) {
      	// Restores the interrupt flag. The loop still runs until shutdown.
      	interrupt();
      } catch (Throwable t) { // Log a non-fatal error
        // Logged without stopping, so one bad packet does not end routing.
        Trace.log(1, t);
      }
    }
    Trace.log(4, getName(), LogConstants.THREAD_STOPPED);
  }

}
