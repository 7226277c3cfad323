package net.rim.protocol.iplayer.push;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.PushConnection;
import net.rim.protocol.iplayer.packet.IPLayerPacket;

/**
 * This class is used to control the connection's flow, i.e. the delay
 * between packets and between connections. 
 */
public class FlowController {
  
   private boolean connectionBusy;
   private PushConnection connection;
   private int connectionId;
   private int tag;
   private long timestamp;
   private long connectionDelay;
   private long packetDelay;
   /**
    * When false, every method returns at once and allowConnection always allows.
    */
   private boolean flowControlActive;

   /**
    * 
    * Creates a new FlowController
    * @param pushConnection
    */
   public FlowController(PushConnection pushConnection) {
      tag = 0;
      timestamp = 0;
      connectionBusy = false;
      connectionId = 0;
      flowControlActive = Boolean.valueOf( IPLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.push.active", "false") ).booleanValue();
      // Both delays are in milliseconds and are read once here. A non-numeric property value
      // throws NumberFormatException from this constructor.
      connectionDelay = Long.parseLong( IPLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.push.delaybetweenconnections", "0") );
      packetDelay = Long.parseLong( IPLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.push.delaybetweenpackets", "0") );
      connection = pushConnection;
      connectionId = connection.getId();
   }

   /**
    * Returns true if the connection arriving from the sending queue should
    * be allowed to send, false otherwise. 
    * @param pushConnection
    * @return true if allow a connection to send, false otherwise
    */
   public boolean allowConnection(PushConnection pushConnection) {
   
      // No flow control processing if it is disabled
      if(flowControlActive == false) {
         return true;
      }

      // Do not allow anything if we can't send yet due to a delay between connections.
      if( System.currentTimeMillis() < timestamp ) {
         return false;
      }               

      int currentConnId = pushConnection.getId();

      // Verify another connection is not busy before allowing this connection.
      if( connectionBusy == true && connectionId != currentConnId ) {
         return false;
      }
      
      // This connection can be sent, and becomes 'busy' until reset called.
      connectionBusy = true;
      // Remember the connection that is now being sent.
      connection = pushConnection;
      connectionId = currentConnId;
      return true;
   }

   /**
    * Called after a packet has been sent consistent with flow control sequencing.
    * Sets the ack id to wait to receive, and the pre-send timestamp.
    * @param pushPacket
    */
   public void onPacketSent(IPLayerPacket pushPacket) {

      // No flow processing if disabled
      if(flowControlActive == false) {
         return;
      }

      // Only an ack carrying this id advances timestamp; any other ack is ignored.
      tag = pushPacket.getID();
      
      // Wait until the connection's next send time.
      timestamp = connection.getNextSendTime();
      return;
   }

   /**
    * Handles receiving an ack.  Ignored if not matching the ack #'s we're
    * waiting for.
    *
    * @param tagId
    */
   public void onPacketAcked(int tagId) {
      
      if(flowControlActive == false) {
         return;
      }

      // On the matching ack, sending may resume at once, or packetDelay later if no acks are
      // pending. For example, with packetDelay 200 the earliest send is the ack time plus 200 ms.
      if( tagId == tag ) {
         timestamp = System.currentTimeMillis();
         // Add the packet delay unless the connection is still awaiting acks.
         if( connection.getAwaitingAcks() == false ) {
            timestamp += packetDelay;
         }
      }
      return;
   }

   /**
    * @return The current connection id
    */
   public int getConnectionId() {
      return connectionId;
   }

   /**
    * Called to set this controller in a state to allow a new connection and
    * do flow control for it.
    */
   public void reset() {
      // Must be called when a connection finishes. Otherwise connectionBusy stays true and every
      // other connection is refused.
      connectionBusy = false;

      // The next connection may not start before the connection delay has passed.
      timestamp = System.currentTimeMillis() + connectionDelay;
      return;
   }
}
