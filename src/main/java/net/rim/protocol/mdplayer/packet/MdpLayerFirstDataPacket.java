package net.rim.protocol.mdplayer.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.protocol.mdplayer.MdpLayerSharedData;
import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.environment.MdpLayerReceivedPacketEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.service.ServicePipes;
import net.rim.utility.formatting.FormatByteArray;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The MDP Layer first data packet class.
 */
public class MdpLayerFirstDataPacket extends MdpLayerDataPacket {
    private boolean datagramAckRequired;
    private byte version;
    private short sourceRoutingPoint;
    private short destinationRoutingPoint;
    /**
     * These are the bytes this class adds to the inherited header: one for version and ack flag,
     * plus two for each routing point, 5 in total. This must match writeToStream.
     */
    private int headerLength;

    public MdpLayerFirstDataPacket() {
        // length of the new header.
        headerLength = 5;
        // The first packet is always sequence number 0, and MdpLayerDatagram keys and orders it by
        // that number.
        setSequenceNumber((byte) 0);
    }

    /**
     * {@inheritDoc}
     */
    public void appendLogAttributes(PaneLogAttribute entry) {
        entry.append(MdpLayerLogConstants.Attribute_TYPE, "FirstDataPacket");
        entry.append(MdpLayerLogConstants.Attribute_REFERENCEID, getReferenceId());
        entry.append(MdpLayerLogConstants.Attribute_MOREFLAG, isMoreData());
        entry.append(MdpLayerLogConstants.Attribute_SEQUENCENUMBER, getSequenceNumber());
        entry.append(MdpLayerLogConstants.Attribute_ACKREQUIRED, isImmediateAckRequired());
        entry.append(MdpLayerLogConstants.Attribute_LASTSEQUENCENUMBER, getLastSequenceNumber());
        entry.append(MdpLayerLogConstants.Attribute_VERSION, getVersion());
        entry.append(MdpLayerLogConstants.Attribute_DATAGRAMACKREQUIRED, isDatagramAckRequired());
        entry.append(MdpLayerLogConstants.Attribute_SOURCEROUTINGPOINT, getSourceRoutingPoint());
        entry.append(MdpLayerLogConstants.Attribute_DESTINATIONROUTINGPOINT, getDestinationRoutingPoint());
    }

    /**
     * Executes the methods needed when a MdpLayerFirstDataPacket is reached on
     * the MDP Layer.
     * 
     * @param environment the MdpLayerEnvironment.
     */
    public void execute(MdpLayerEnvironment environment) {
        try {
            // check if the environment is of type
            // MdpLayerReceivedPacketEnvironment.
            if (environment instanceof MdpLayerReceivedPacketEnvironment) {
                MdpLayerReceivedPacketEnvironment packetEnvironment = ((MdpLayerReceivedPacketEnvironment) environment);
                // check if the first packet requires immediate acknowledgement
                // response.
                if (isImmediateAckRequired()) {
                    // The packet ack goes out as soon as this packet arrives, whether or not the
                    // datagram is complete. Addresses are swapped so the reply returns to the
                    // sender.
                    MdpLayerPacketAcknowledgmentPacket aPacket = new MdpLayerPacketAcknowledgmentPacket();
                    aPacket.setReferenceId(getReferenceId());
                    aPacket.setSequenceNumber(getSequenceNumber());
                    // swaping between the source and destination addresses
                    aPacket.setSourceAddress(getDestinationAddress());
                    aPacket.setDestinationAddress(getSourceAddress());
                    packetEnvironment.getMdpLayerPacketsOutputStream().writePacket(aPacket);
                }

                Hashtable receivedDatagramTable = MdpLayerSharedData.getReceivedDatagramTable();

                // add the packet to the received datagrams table.
                String sourceAddress = FormatByteArray.toDotedString(getSourceAddress()).toString();
                // This is the same key form as the sent datagram table: the source address string,
                // a colon and the decimal reference ID.
                String key = sourceAddress + ":" + getReferenceId();

                MdpLayerDatagram datagram;
                // If no entry exists for this sender and reference ID, one is created with this
                // packet's addresses. Otherwise the existing entry, which may already hold
                // subsequent packets, receives it.
                if (!receivedDatagramTable.containsKey(key)) {
                    datagram = new MdpLayerDatagram(getReferenceId());
                    datagram.setSourceAddress(getSourceAddress());
                    datagram.setDestinationAddress(getDestinationAddress());
                    receivedDatagramTable.put(key, datagram);
                } else {
                    datagram = (MdpLayerDatagram) receivedDatagramTable.get(key);
                }
                // addPacket copies this packet's header into the datagram. Its MdpLayerException
                // reaches the outer catch and is only logged.
                datagram.addPacket(this);

                if (datagram.isCollected()) {
                    // check destination routing point and route to that port.
                    short rp = datagram.getDestinationRoutingPoint();
                    try {
                        String protocol = MdpLayerSharedData.getService().getProperties().getProperty(
                                "MDP.map.destination.routing.point.value." + rp);
                        
                        if (protocol != null) {
                            ServicePipes servicePipes = (ServicePipes) MdpLayerSharedData.getHigherLayersServicePipesList().get(protocol);
                            // Delivery happens before the datagram ack. If delivery throws, no ack
                            // is sent and the entry stays in the table.
                            servicePipes.getServiceToServiceFilterOutputStream().writePacket(datagram);

                            // This flag came from this packet's header via addPacket.
                            if (datagram.isAckRequired()) {
                                // when a datagram was last received, generate a
                                // MdpLayerDatagramAcknowledgementPacket and send
                                // it back on the output stream.
                                MdpLayerDatagramAcknowledgementPacket datagramAckPacket = new MdpLayerDatagramAcknowledgementPacket();
                                datagramAckPacket.setReferenceId(getReferenceId());
                                // swaping between the source and destination
                                // addresses
                                datagramAckPacket.setSourceAddress(getDestinationAddress());
                                datagramAckPacket.setDestinationAddress(getSourceAddress());
                                packetEnvironment.getMdpLayerPacketsOutputStream().writePacket(datagramAckPacket);
                            }
                            // remove from the received datagram table.
                            receivedDatagramTable.remove(key);
                        } else {
                            // With no protocol mapped, the complete datagram stays in the table
                            // and no datagram ack is sent.
                            StringBuffer messageTxtB = new StringBuffer();
                            messageTxtB.append("MDP.map.destination.routing.point.value.").append(rp).append(" is missing");
                            MdpLayerLogger.log(messageTxtB.toString());
                        }
                    } catch (Throwable th) {
                        MdpLayerLogger.logStackTraceOfThrowable(th);
                    }
                }
            }
        } catch (Throwable th) {
            MdpLayerLogger.logStackTraceOfThrowable(th);
        }
    }

    /**
     * @return Returns the destinationRoutingPoint.
     */
    public short getDestinationRoutingPoint() {
        return destinationRoutingPoint;
    }

    /**
     * @return the length of the new header in the MdpLayerFirstDataPacket.
     */
    public int getHeaderLength() {
        // The total header is the inherited header plus these 5 bytes.
        return super.getHeaderLength() + headerLength;
    }

    /**
     * Get the packet size.
     * 
     * @return the size of the packet
     */
    public int getPacketSize() {
        return getHeaderLength() + getPayLoad().length;
    }

    /**
     * @return Returns the sourceRoutingPoint.
     */
    public short getSourceRoutingPoint() {
        return sourceRoutingPoint;
    }

    public byte getVersion() {
        return version;
    }

    /**
     * @return Returns if an acknowledgement is required for a datagram.
     */
    public boolean isDatagramAckRequired() {
        return datagramAckRequired;
    }

    /**
     * Fills a MdpLayerFirstDataPacket with data from a stream.
     * 
     * @param stream the stream to read from.
     * @exception IOException thrown if there is a problem processing the
     * containing data.
     */
    public void readFromStream(InputStream stream) throws IOException {
        // create a DataInputStream from the passed stream.
        DataInputStream dataInputStream = new DataInputStream(stream);

        // calculate the maximum length.
        int maxLength = (getMaxPacketSize() - getHeaderLength());

        dataInputStream.available();

        // create a fixed length array of bytes.
        byte[] payLoad = new byte[(Math.min(maxLength, dataInputStream.available()))];

        // read from the DataInputStream into the byte array.
        dataInputStream.readFully(payLoad);

        // Only the payload is read here; header fields are not parsed. The payload is capped at
        // the maximum packet size minus the full header. For example, with a maximum of 100 and a
        // header of 12, at most 88 bytes are taken and the rest stays in the stream. With nothing
        // available, the payload is empty.
        setPayLoad(payLoad);

    }

    /**
     * @param datagramAckRequired The datagramAckRequired to set.
     */
    public void setDatagramAckRequired(boolean datagramAckRequired) {
        this.datagramAckRequired = datagramAckRequired;
    }

    /**
     * @param destinationRoutingPoint The destinationRoutingPoint to set.
     */
    public void setDestinationRoutingPoint(short destinationRoutingPoint) {
        this.destinationRoutingPoint = destinationRoutingPoint;
    }

    /**
     * @param sourceRoutingPoint The sourceRoutingPoint to set.
     */
    public void setSourceRoutingPoint(short sourceRoutingPoint) {
        this.sourceRoutingPoint = sourceRoutingPoint;
    }

    /**
     * @param version The version to set.
     */
    public void setVersion(byte version) {
        this.version = version;
    }

    /**
     * Write the packet to a stream.
     * 
     * @param stream the stream to write to.
     * @exception IOException thrown if there is a problem processing the
     * containing data.
     */
    public void writeToStream(OutputStream stream) throws IOException {
        // The wire order is the inherited header, the version byte, the two routing points as
        // big-endian shorts, then the payload.
        super.writeToStream(stream);

        DataOutputStream dataOutputStream = new DataOutputStream(stream);

        // The top bit of the written byte carries the datagram ack flag and the low 7 bits the
        // version. For example, version 0 with an ack required is written as 0x80. The stored
        // version is left unchanged.
        byte version = getVersion();
        if (isDatagramAckRequired()) {
            // set 1st bit.
            version |= 0x80;
        } else {
            // clear 1st bit.
            version &= 0x7F;
        }

        dataOutputStream.write(version);
        dataOutputStream.writeShort(getSourceRoutingPoint());
        dataOutputStream.writeShort(getDestinationRoutingPoint());
        dataOutputStream.write(getPayLoad());
    }
}
