/*
 * Data packet that carries one chunk of a datagram after the first. When received, it acknowledges
 * itself if asked and adds itself to the datagram being reassembled in the session registry. When
 * that datagram is complete, it passes it to the mapped service connection, sends a DatagramAck if
 * requested and removes the registry entry. When Datagram builds one for sending, readBody cuts
 * the next chunk from the outgoing stream.
 */
package net.rim.ippp.a.b.g.z.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.ippp.a.b.g.z.envelope.RoutingMessage;
import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.session2.SessionState;
import net.rim.ippp.app.common.util.format.ByteFormat;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class SubsequentDataPacket extends AbstractDataPacket implements Acknowledgeable {
    
    @Override
    public void logAttributes(PaneLogAttribute loggableSet) {
        loggableSet.append(LogKeys.type, "SubsequentData");
        loggableSet.append(LogKeys.referenceId, getDatagramId());
        loggableSet.append(LogKeys.moreFlag, isDatagramAck());
        loggableSet.append(LogKeys.sequenceNumber, getPacketId());
        loggableSet.append(LogKeys.ackRequired, isPacketAck());
        loggableSet.append(LogKeys.lastSequenceNumber, getLastIndex());
    }
    
    @Override
    public void process(Message envelope) {
        // Any failure, including one while looking up or writing to the service connection, is
        // logged and not passed to the caller.
        try {
	        if(envelope instanceof RoutingMessage) {
		        RoutingMessage msg = (RoutingMessage) envelope;
		        // The PacketAck names this packet's id and swaps payload and trailer so it goes
		        // back to the sender.
		        if(isPacketAck()) {	
		            PacketAck a = new PacketAck();
		            a.setDatagramId(getDatagramId());
		            a.setAckedDatagramId(getPacketId());
		            a.setPayload(getTrailer());
		            a.setTrailer(getPayload());
		            msg.getChannel().send(a);
		        }
		        Datagram d;
                Hashtable registry = SessionState.getRegistry();
                String address = ByteFormat.toDottedDecimal(getPayload()).toString();
                // The registry key is the dotted-decimal address, a colon and the datagram id, so
                // the same id from two addresses is reassembled separately.
                String tokenId = address + ":" + getDatagramId();			        
		        if(registry.containsKey(tokenId)) {
		           d = (Datagram) registry.get(tokenId);
		        }
		        else {
			        // A new datagram takes this packet's payload as its address and its trailer as
			        // its data, the values getOrderedPackets later copies onto every packet.
			        d = new Datagram(getDatagramId());
			        d.setAddress(getPayload());
			        d.setData(getTrailer());

                    registry.put(tokenId,d);
		        }
			    d.addPacket(this);
		        // once every packet has arrived, the datagram goes to the service mapped to its routing point
		        if(d.isComplete()) {
                    short routingPoint = d.getRoutingPoint();
                    // The session key is the value of the property
                    // MDP.map.destination.routing.point.value followed by the routing point, and
                    // that value is looked up in SessionState's sessions.
                    String contextId = SessionState.getService().getProperties().getProperty("MDP.map.destination.routing.point.value."+routingPoint);
                    if(contextId!=null) {
                        Object connection = SessionState.getSessions().get(contextId);
                        ServiceConnection serviceConnection = (ServiceConnection)connection;
                        serviceConnection.getWriter().send(d);
				        if(d.isDatagramAck()) {  
					        DatagramAck a = new DatagramAck();
					        a.setDatagramId(getDatagramId());
					        a.setPayload(getTrailer());
					        a.setTrailer(getPayload());
					        msg.getChannel().send(a);
				        }
                        // The entry is removed only after the hand-off, so a later packet with the
                        // same address and id starts a new datagram.
                        registry.remove(tokenId);
                    }
                    else {
                        // Without a mapping, the complete datagram stays in the registry and no
                        // DatagramAck is sent.
                        StringBuffer sb = new StringBuffer();
                        sb.append("MDP.map.destination.routing.point.value.").append(routingPoint).append(" is missing");
                        LogUtil.logMessage(sb.toString());
                    }
                }
	        }
	        else {
                LogUtil.logMessage(LogUtil.format("EV_WRONG_ENV"));
	        }
        }
        catch(Throwable e) {
            LogUtil.logException(e);
        }
    }
    
    @Override
    public int getHeaderLength() {
        return super.getHeaderLength();
    }

    /**
     * Header plus chunk: three header bytes and a 97-byte chunk give 100.
     */
    @Override
    public int getLength() {
	    return getHeaderLength()+getPayload2().length;
    } 
    
    @Override
    public void readBody(InputStream in) throws IOException{
	    // The chunk is capped by the space left after the header and by the bytes still available.
	    // With a maximum of 100 and a 3-byte header, at most 97 bytes are taken, and fewer near
	    // the end of the stream.
	    int maxLength = getMaxLength();
        int remainder = maxLength - getHeaderLength();
	    in.available();
	    byte[] buffer = new byte[Math.min(remainder,in.available())];
	    in.read(buffer);
	    setPayload2(buffer);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        out.write(getPayload2());
    }
}
