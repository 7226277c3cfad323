/*
 * Holds the state shared by the data packets of a datagram: the datagram and packet ids, their
 * acknowledgement flags, the last packet index, the owning Datagram and the chunk of data in
 * payload2. Subclasses supply readBody, which readFrom hands the whole stream to. They call
 * writeTo first, so the three header bytes come before their body.
 */
package net.rim.ippp.a.b.g.z.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractDataPacket extends Packet implements Acknowledgeable {
    private boolean ackNeeded;
    /**
     * One byte each for the datagram id, the packet id and the last index that writeTo emits.
     */
    private int headerLength = 3;
    private byte lastIndex;
    private byte packetId;
    private byte datagramId;
    private boolean packetAck;
    private Datagram datagram;
    private byte[] payload2;
    private boolean datagramAck;
    
    @Override
    public int getHeaderLength() {
        return headerLength;
    }

    public byte getLastIndex() {
        return this.lastIndex;
    }

    public Datagram getDatagram() {
        return this.datagram;
    }
    

    public byte[] getPayload2() {
        return this.payload2;
    }
    
    public byte getDatagramId(){
        return datagramId;
    }
    
    public byte getPacketId(){
        return packetId;
    }
    
    public boolean isAckNeeded(){
        return ackNeeded;
    }
    
    public boolean isPacketAck() {
        return packetAck;
    }
    
    public boolean isDatagramAck(){
        return datagramAck;
    }
    
    /**
     * Sets the flag read by isAckNeeded; Datagram.acknowledge calls this with true through the
     * Acknowledgeable interface.
     */
    public void setAcknowledged(boolean ack) {
        this.ackNeeded = ack;
    }
    
    public void setPacketAck(boolean ack) {
        this.packetAck = ack;
    }
    
    public void setLastIndex(byte last) {
        this.lastIndex = last;
    }
    
    public void setDatagram(Datagram token) {
        this.datagram = token;
    }
    
    public void setDatagramAck(boolean b) {
        datagramAck = b;
    }
    
    public void setPayload2(byte[] b) {
        // Stores a copy, so later changes to the caller's array do not alter the packet.
        payload2 = new byte[b.length];
        System.arraycopy(b,0,payload2,0,b.length);
    }
    
    public void readFrom(InputStream in) throws IOException {
        readBody(in);
    }
    
    public void setDatagramId(byte newId) {
        datagramId = newId;
    }
    
    public void setPacketId(byte newPacketId) {
        packetId = newPacketId;
    }
    
    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Each header byte holds a 7-bit value and uses bit 7 as a flag. Datagram id 5 is written
        // as 0x85 when datagramAck is set and as 0x05 when it is not. The last index is always
        // written with bit 7 cleared.
        int v = getDatagramId() & 0xff;
	    out.write(isDatagramAck()?v|0x80:v&0x7f);
        v = getPacketId() & 0xff;
        out.write(isPacketAck()?v|0x80:v&0x7f);
        out.write(getLastIndex() & 0xff  & 0x7f);
    }
}
