/*
 * Groups the data packets of one datagram by packet id and tracks whether all of them have
 * arrived. Incoming packets are added one at a time through addPacket; a DatagramPacket2 among
 * them supplies the routing fields and the last index. For outgoing data, the stream constructors
 * split the bytes into a DatagramPacket2 followed by up to 127 SubsequentDataPackets. Once
 * isComplete holds, getOrderedPackets, getPayload and writeTo walk ids 0 to lastIndex to rebuild
 * the data in order. The timeout and the acknowledgement defaults come from the service properties
 * held by SessionState.
 */
package net.rim.ippp.a.b.g.z.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.session2.error.ProxyError;
import net.rim.ippp.session2.SessionState;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class Datagram {
    /**
     * Keyed by packet id as a Byte; it stays null until addPacket or parseFrom creates it.
     */
    private HashMap packets;
    private boolean packetAck;
    private boolean datagramAck;
    private byte datagramId;
    private byte lastIndex;
    /**
     * Set by resetTimer to the configured timeout value.
     */
    private long timestamp;
    private boolean sent;
    private long timeout;
    private byte[] address;
    private byte[] data;
    private short routingPoint;
    private short sourcePoint;
    private int sessionId;
    private Datagram parent;
    private boolean complete;
    
    public Datagram(byte id) {
        super();
        setDatagramId(id);
	    // The default of 60000 stays when MDP.datagram.timeout is absent or not a whole number,
	    // because parseInt then throws and the error is only logged.
	    timeout = 60000;
        try {
            timeout = Integer.parseInt(SessionState.getService().getProperties().getProperty("MDP.datagram.timeout"));
        }
        catch(Throwable e) {
            LogUtil.logException(e);
        }
        resetTimer();
    }

    public Datagram(int sessionId,byte id,short sourcePoint,short routingPoint, byte[] stream) throws ProxyError{
        this(sessionId,id,sourcePoint,routingPoint,new ByteArrayInputStream(stream));
    }
    
    /**
     * The flags and the source and routing points must be set before parseFrom, because
     * parsePackets copies them into every packet it creates. An IOException during reading becomes
     * a ProxyError.
     */
    public Datagram(int sessionId,byte id,short sourcePoint,short routingPoint, InputStream stream) throws ProxyError{
        this(id);
        try {
            setSessionId(sessionId);
            try {
                // Packet acknowledgements default to off and datagram acknowledgements to on, both
                // when the property is missing and when reading it fails.
                setPacketAck(Boolean.valueOf(SessionState.getService().getProperties().getProperty("MDP.packet.ack", "false")).booleanValue());
            }
            catch(Throwable e) {
                setPacketAck(false);
            }
            try {
                setDatagramAck(Boolean.valueOf(SessionState.getService().getProperties().getProperty("MDP.datagram.ack", "true")).booleanValue());
            }
            catch(Throwable e) {
                setDatagramAck(true);
            }
            setSourcePoint(sourcePoint);
            setRoutingPoint(routingPoint);
            parseFrom(stream);
        }
        catch(IOException e) {
            throw new ProxyError(e.toString());
        }
    }
    
    /**
     * Marks the packet with this id as acknowledged; an id with no stored packet is ignored.
     */
    public void acknowledge(byte number) {
        Acknowledgeable a = (Acknowledgeable)getPackets().get(new Byte(number));
        if(a!= null) {
            a.setAcknowledged(true);
        }
    }
    
    /**
     * Each added packet sets the datagram id and restarts the timer, but only DatagramPacket2 and
     * SubsequentDataPacket are stored. A later packet with the same id replaces the earlier one.
     * Any failure is rethrown as a ProxyError.
     */
    public void addPacket(AbstractDataPacket packet) throws ProxyError {
        try {
            if(getPackets() == null) {
                setPackets(new HashMap());
            }
            setDatagramId(packet.getDatagramId());
            if(packet instanceof DatagramPacket2) {
                DatagramPacket2 p2 = (DatagramPacket2)packet;
                // The first packet's urgent, sequence number and checksum fields carry the
                // datagram ack flag and the source and routing points, the same mapping
                // parsePackets uses to fill them.
                setDatagramAck(p2.getUrgent());
                setSourcePoint(p2.getSequenceNumber());
                setRoutingPoint(p2.getChecksum());
                setLastIndex(p2.getLastIndex());
                getPackets().put(new Byte(p2.getPacketId()),packet);
            }
            else {
                if(packet instanceof SubsequentDataPacket) {
                    SubsequentDataPacket p2 = (SubsequentDataPacket)packet;
                    getPackets().put(new Byte(p2.getPacketId()),packet);
                }
            }
            resetTimer();
        }
        catch(Throwable e) {
            throw new ProxyError(e.toString());
        }
    }
    
    public void fillLogAttributes(PaneLogAttribute attrs) {
        attrs.append(LogKeys.type,"Datagram");
        attrs.append(LogKeys.referenceId, getDatagramId());
    }

    private HashMap parseBytes(byte[] bytes) {
        return parsePackets(new ByteArrayInputStream(bytes));
    }
    
    /**
     * The first packet takes its header values from this datagram and reads its own part of the
     * stream. Each further packet then reads the next chunk, until the stream has no bytes
     * available or 127 extra packets exist. Every packet gets this datagram's address as its
     * payload and its data as its trailer.
     */
    private HashMap parsePackets(InputStream in) {
        HashMap map;
        try {
            map = new HashMap();
            DatagramPacket2 p = new DatagramPacket2();
            p.setDatagram(this);
            p.setPriority((byte) 0);
            p.setDatagramId(getDatagramId());
            p.setDatagramAck(false);
            p.setPacketAck(isPacketAckSet());
            p.setUrgent(isDatagramAck());
            p.setSequenceNumber(getSourcePoint());
            p.setChecksum(getRoutingPoint());
            p.readFrom(in);
            p.setPayload(getAddress());
            p.setTrailer(getData());
            map.put(new Byte(p.getPacketId()),p);
            SubsequentDataPacket p1 = null;
            int i;
            // The loop ends with i one past the last id used; a stream that fills the first packet
            // and two more ends with i at 3, giving lastIndex 2.
            for(i=1;(in.available()>0) && (i<=127);i++){
                p1 = new SubsequentDataPacket();
                p1.setDatagram(this);
                p1.setDatagramId(getDatagramId());
                p1.setPacketId((byte) i);
                p1.setPacketAck(isPacketAckSet());
                p1.readFrom(in);
                p1.setPayload(getAddress());
                p1.setTrailer(getData());
                map.put(new Byte(p1.getPacketId()),p1);
            }
            setLastIndex((byte) (i-1));
            // The final last index is only known after the loop, so a second pass copies it into
            // every packet.
            for(Iterator anIterator = map.keySet().iterator();anIterator.hasNext();) {
                AbstractDataPacket packet = (AbstractDataPacket)map.get(anIterator.next());
                packet.setLastIndex(getLastIndex());
            }
            setComplete(true);
        }
        catch(IOException e) {
            // On an IOException the map is null, and parseFrom reports the failure.
            LogUtil.logException(e);
            map = null;
        }
        return map;
    }

    public int getSessionId() {
        return sessionId;
    }
    
    public byte[] getData() {
        return data;
    }
    
    public short getRoutingPoint() {
        return routingPoint;
    }
    
    public byte getLastIndex() {
        return lastIndex;
    }
    
    public Datagram getParent() {
        return parent;
    }
    
    public boolean isPacketAck() {
        return packetAck;
    }
    
    public HashMap getPackets() {
        return packets;
    }
    
    /**
     * Concatenates the payload2 chunks in packet order and returns an empty array while the
     * datagram is incomplete. A chunk that fails to write is logged and skipped.
     */
    public byte[] getPayload() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ArrayList packets = getOrderedPackets();
        Iterator i;
        if(packets!=null) {
            for(i = packets.iterator();i.hasNext();) {
                try {
                    out.write(((AbstractDataPacket)i.next()).getPayload2());
                }
                catch(Throwable e) {
                    LogUtil.logException(e);
                }
            }
        }
        return out.toByteArray();
    }
    
    public byte getDatagramId() {
        return datagramId;
    }
    
    public byte[] getAddress() {
        return this.address;
    }
    
    public short getSourcePoint() {
        return sourcePoint;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public boolean isSent() {
        return sent;
    }
    
    public boolean isDatagramAck() {
        return datagramAck;
    }
    /**
     * Complete when the map holds lastIndex+1 packets, with lastIndex read as unsigned, and
     * contains packet 0. With lastIndex 3, four packets are needed, id 0 among them. The method
     * also updates the complete field, and it reads the map's size, so a packet map must already
     * exist.
     */
    public boolean isComplete() {
        complete = (getPackets().size()==((lastIndex&0xff)+1))
                && getPackets().containsKey(new Byte((byte)0));
        return (complete);
    }
    
    public boolean isPacketAckSet() {
        return packetAck;
    }
    
    /**
     * Returns packets 0 to lastIndex, each with its payload and trailer refreshed from this
     * datagram's address and data, or null while the datagram is incomplete.
     */
    public ArrayList getOrderedPackets() {
        ArrayList ap;
        if(isComplete()) {
            ap = new ArrayList();
            byte last = getLastIndex();
            for(int i=0;i<=last;i++) {
                Packet p = (Packet)getPackets().get(new Byte((byte)i));
                p.setPayload(getAddress());
                p.setTrailer(getData());
                ap.add(p);
            }
        }
        else {
            ap = null;
        }
        return ap;
    }
    
    /**
     * Installs the parsed map through setPackets, which also recomputes lastIndex from the map
     * size.
     */
    public void parseFrom(InputStream in) throws IOException {
        HashMap map = parsePackets(in);
        if(map == null) {
            throw new IOException("Datagram packets could not be read");
        }
        setPackets(map);
    }
     
    public void resetTimer() {
        setTimestamp(timeout);
    }
    
    public void setSent(boolean newSent) {
        this.sent = newSent;
    }
    
    public void setDatagramAck(boolean b) {
        datagramAck = b;
    }
    
    public void setPacketAck(boolean ack) {
        this.packetAck=ack;
    }
    
    private void setComplete(boolean b) {
        complete = b;
    }
    
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }
    
    public void setData(byte[] data) {
        this.data = data;
    }
    
    public void setRoutingPoint(short routingPoint) {
        this.routingPoint = routingPoint;
    }
    
    public void setDatagramId(byte dId) {
        this.datagramId = dId;
    }
    
    public void setParent(Datagram dParent) {
        this.parent = dParent;
    }
    
    public void setSourcePoint(short sourcePoint) {
        this.sourcePoint = sourcePoint;
    }
    
    public void setAddress(byte[] address) {
        this.address = address;
    }
    
    public void setTimestamp(long newTimestamp) {
        timestamp = newTimestamp;
    }
    
    /**
     * Writes only the data chunks, without packet headers, in id order; an incomplete datagram
     * throws instead of writing a partial result.
     */
    public void writeTo(OutputStream out) throws IOException {
        if(isComplete()) {
            byte last = lastIndex;
            for(int i = 0;i<=last;i++) {
                AbstractDataPacket p = (AbstractDataPacket)getPackets().get(new Byte((byte)i));
                out.write(p.getPayload2());
            }
        }
        else {
            throw new IOException (LogUtil.format("MDP_DATAGRAM_NOT_COMPLETE"));
        }
    }
    
    private void setPackets(HashMap packets) {
        this.packets = packets;
        if (this.packets!= null) {
            // The last index follows the map size: four packets give 3, and an empty map gives -1.
            setLastIndex((byte)(this.packets.size()-1));
        }
    }

    public void setLastIndex(byte lastIndex) {
        this.lastIndex = lastIndex;
    }
}
