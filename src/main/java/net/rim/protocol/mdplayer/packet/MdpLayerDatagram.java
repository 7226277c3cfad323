package net.rim.protocol.mdplayer.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.protocol.mdplayer.MdpLayerSharedData;
import net.rim.protocol.mdplayer.exception.MdpLayerException;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * A class representing a datagram on the MDP Layer.
 */
public class MdpLayerDatagram {
    /**
     * Packets are keyed by their sequence number boxed as a Byte. A repeated sequence number
     * replaces the earlier entry, so the map size counts distinct packets.
     */
    private HashMap packetsList;
    private byte referenceId;
    private byte lastSequenceNumber;
    private int datagramId;
    private boolean ackRequired;
    private boolean packetsAckRequired;
    private short sourceRoutingPoint;
    private short destinationRoutingPoint;
    private byte[] sourceAddress;
    private byte[] destinationAddress;
    private long timeOut;
    private long tempTimeOut;
    private boolean acknowlaged;
    private MdpLayerDatagram nextDatagram;

    private boolean collected;

    /**
     * Constructs a MdpLayerDatagram
     * with an intial reference ID.
     * 
     * This constructor is used with reading from a stream or
     * when adding classes of type MdpLayerDataPacket.
     * 
     * @param referenceId the reference ID.
     */
    public MdpLayerDatagram(byte referenceId) {
        setReferenceId(referenceId);

        // This default is used when the property is absent or not an integer. Integer.parseInt
        // throws on null, so a missing property also logs a stack trace before the default is
        // kept.
        tempTimeOut = 60000;
        try {
            // Retrieve the time out of the MDP Layer from the configuration
            // file.
            tempTimeOut = Integer.parseInt(MdpLayerSharedData.getService().getProperties().getProperty(
                    "MDP.datagram.timeout"));
        } catch (Throwable th) {
            MdpLayerLogger.logStackTraceOfThrowable(th);
        }

        // This must come after the property lookup, because timeOut is copied from tempTimeOut.
        // Every later resetTimeOut restores this same value.
        resetTimeOut();
    }

    /**
     * Constructs a MdpLayerDatagram
     * with intial values.
     * 
     * This constructor is used when converting a byte array to
     * a datagram.
     * 
     * @param datagramId the Id of the datagram.
     * @param referenceId the reference ID of the datagram.
     * @param sourceRoutingPoint the source routing point of the datagram.
     * @param destinationRoutingPoint the destination routing point of the
     * datagram.
     * @param payLoad the payload of the datagram.
     * @exception MdpLayerException thrown if there is a problem processing the
     * containing data.
     */
    public MdpLayerDatagram(int datagramId, byte referenceId, short sourceRoutingPoint, short destinationRoutingPoint,
            byte[] payLoad) throws MdpLayerException {
        this(datagramId, referenceId, sourceRoutingPoint, destinationRoutingPoint, new ByteArrayInputStream(payLoad));
    }

    /**
     * Constructs a MdpLayerDatagram
     * with intial values.
     * 
     * This constructor is used with reading from a stream.
     * 
     * @param datagramId the Id of the datagram.
     * @param referenceId the reference ID of the datagram.
     * @param sourceRoutingPoint the source routing point of the datagram.
     * @param destinationRoutingPoint the destination routing point of the
     * datagram.
     * @param stream the stream holding the payload of the datagram.
     * @exception MdpLayerException thrown if there is a problem processing the
     * containing data.
     */
    public MdpLayerDatagram(int datagramId, byte referenceId, short sourceRoutingPoint, short destinationRoutingPoint,
            InputStream stream) throws MdpLayerException {
        // get the configuration from the constructor.
        this(referenceId);
        // The delegated constructor has already loaded the timeout. The fields below must be set
        // before readFromStream, because generatePackets copies the ack flags, routing points and
        // reference ID into each packet as it builds it.
        try {
            // set datagram id.
            setDatagramId(datagramId);

            // Packet-level acks default to off when the property is absent or cannot be read.
            try {
                /*
                 * Determines if datagram packets need acknowledgement or not
                 * from the configuration file.
                 */
                setPacketsAckRequired(Boolean.valueOf(MdpLayerSharedData.getService().getProperties().getProperty(
                        "MDP.packet.ack", "false")).booleanValue());
            } catch (Throwable e) {
                setPacketsAckRequired(false);
            }

            // Datagram-level acks default to on, the opposite of the packet-level default.
            try {
                /*
                 * Determines if datagram need acknowledgement or not from the
                 * configuration file.
                 */
                setAckRequired(Boolean.valueOf(MdpLayerSharedData.getService().getProperties().getProperty(
                        "MDP.datagram.ack", "true")).booleanValue());
            } catch (Throwable e) {
                setAckRequired(true);
            }

            // get source and destination routing points.
            setSourceRoutingPoint(sourceRoutingPoint);
            // This constructor sets no addresses, so the generated packets start with null
            // addresses. packets() copies the datagram's addresses onto each packet when they are
            // read back.
            setDestinationRoutingPoint(destinationRoutingPoint);

            // read packets.
            readFromStream(stream);
        } catch (IOException e) {
            // rethrow the catched exception as MdpLayerException.
            throw new MdpLayerException(e.toString());
        }
    }

    /**
     * Acknowladge sending of a packet based on its sequence number.
     * 
     * @param sequenceNumber the sequence number of the packet to be
     * acknowladged.
     */
    public void acknowladgePacket(byte sequenceNumber) {
        // Sequence numbers are looked up as Byte keys, matching addPacket and generatePackets. An
        // unknown number is ignored. A packets list must already exist.
        AssociatedWithDatagram test = (AssociatedWithDatagram) getPacketsList().get(new Byte(sequenceNumber));
        if (test != null) {
            test.setAcknowladged(true);
        }
    }

    /**
     * Appends a received packet to the datagram It will assert if the packet is
     * a MdpLayerFirstDataPacket, then it will extract its header information
     * and set it to this datagram
     * 
     * @param packet The packet to be added.
     * @exception MdpLayerException
     */
    public void addPacket(MdpLayerDataPacket packet) throws MdpLayerException {
        // Any Throwable is rethrown as MdpLayerException carrying only its toString(), so the
        // original stack trace is lost. The timeout is reset only when the packet was stored
        // without error.
        try {
            // check if the packets list is initialized
            if (getPacketsList() == null) {
                // initialize the packets list.
                setPacketsList(new HashMap());
            }

            // get the reference ID of the packet and set it to the datagram.
            setReferenceId(packet.getReferenceId());

            // check if the packet is of type MdpLayerFirstDataPacket.
            if (packet instanceof MdpLayerFirstDataPacket) {
                // Only the first packet carries the header, so the ack flag, routing points and
                // lastSequenceNumber come from it. isCollected compares against that
                // lastSequenceNumber. Packets of any other type are not stored, but they still
                // update the reference ID and reset the timeout.
                MdpLayerFirstDataPacket firstDataPacket = (MdpLayerFirstDataPacket) packet;

                // get header information from the packet and set it to the
                // datagram.
                setAckRequired(firstDataPacket.isDatagramAckRequired());
                setSourceRoutingPoint(firstDataPacket.getSourceRoutingPoint());
                setDestinationRoutingPoint(firstDataPacket.getDestinationRoutingPoint());
                setLastSequenceNumber(firstDataPacket.getLastSequenceNumber());

                // add the packet to the packets list.
                getPacketsList().put(new Byte(firstDataPacket.getSequenceNumber()), packet);
            } else if (packet instanceof MdpLayerSubsequentDataPacket) {
                // add the packet to the packets list.
                MdpLayerSubsequentDataPacket subsequentDataPacket = (MdpLayerSubsequentDataPacket) packet;
                // Subsequent packets only add payload. Nothing here orders insertion, so they can
                // be added before the first packet.
                getPacketsList().put(new Byte(subsequentDataPacket.getSequenceNumber()), packet);
            }

            // reset the timeout.
            resetTimeOut();
        } catch (Throwable th) {
            throw new MdpLayerException(th.toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void appendLogAttributes(PaneLogAttribute entry) {
        entry.append(MdpLayerLogConstants.Attribute_TYPE, "Datagram");
        entry.append(MdpLayerLogConstants.Attribute_REFERENCEID, getReferenceId());
    }

    private HashMap generatePackets(byte[] payLoad) {
        return generatePackets(new ByteArrayInputStream(payLoad));
    }

    /**
     * Generates a map of packets from a payload stream.
     * 
     * @param stream The stream holding the payload to be converted to packets.
     * @return A map of packets keyed by sequence number.
     */
    private HashMap generatePackets(InputStream stream) {
        // The first packet always has sequence number 0 and takes the first slice of the stream.
        // Subsequent packets get 1 to 127, so a datagram holds at most 128 packets. Bytes still
        // available after sequence 127 are left unread.
        try {
            // create a map
            HashMap packets = new HashMap();

            // create the first data packet.
            MdpLayerFirstDataPacket firstDataPacket = new MdpLayerFirstDataPacket();
            firstDataPacket.setMdpLayerDatagram(this);
            firstDataPacket.setVersion((byte) 0);
            firstDataPacket.setReferenceId(getReferenceId());
            firstDataPacket.setMoreData(false);
            firstDataPacket.setImmediateAckRequired(isPacketsAckRequired());
            firstDataPacket.setDatagramAckRequired(isAckRequired());
            firstDataPacket.setSourceRoutingPoint(getSourceRoutingPoint());
            firstDataPacket.setDestinationRoutingPoint(getDestinationRoutingPoint());
            firstDataPacket.setPayLoad(stream);
            firstDataPacket.setSourceAddress(getSourceAddress());
            firstDataPacket.setDestinationAddress(getDestinationAddress());

            // add the packet to the map.
            packets.put(new Byte(firstDataPacket.getSequenceNumber()), firstDataPacket);

            // add the rest of the data packets.
            // If there is more data, it will create subsequent data packets
            // until the length is complete.
            // The highest sequence number is 127.
            MdpLayerSubsequentDataPacket subsequentDataPacket = null;
            // start with sequence number 1.
            int sequenceNumber = 1;
            // add packets until there is no data available in the stream or
            // the sequence number 127 has been used.
            for (; (stream.available() > 0 && sequenceNumber <= 127); sequenceNumber++) {
                // The loop relies on setPayLoad consuming from the stream and on available()
                // reporting the bytes left, as ByteArrayInputStream does. A stream whose
                // available() returns 0 early yields only the first packet.
                subsequentDataPacket = new MdpLayerSubsequentDataPacket();
                subsequentDataPacket.setMdpLayerDatagram(this);
                subsequentDataPacket.setReferenceId(getReferenceId());
                subsequentDataPacket.setSequenceNumber((byte) sequenceNumber);
                subsequentDataPacket.setImmediateAckRequired(isPacketsAckRequired());
                subsequentDataPacket.setPayLoad(stream);
                subsequentDataPacket.setSourceAddress(getSourceAddress());
                subsequentDataPacket.setDestinationAddress(getDestinationAddress());

                // add the packet to the map.
                packets.put(new Byte(subsequentDataPacket.getSequenceNumber()), subsequentDataPacket);
            }

            // The loop leaves sequenceNumber one past the last packet built. Example: a payload
            // needing three packets builds 1 and 2, exits at 3, and the last sequence number
            // becomes 2. If the first packet takes everything, the loop never runs and 1 becomes
            // 0.
            sequenceNumber--;

            // set the last sequence number.
            byte lastSequenceNumber = (byte) sequenceNumber;
            // readFromStream then calls setPacketsList, which recomputes the value as map size
            // minus one. Both agree because the keys run contiguously from 0.
            setLastSequenceNumber(lastSequenceNumber);

            // Every packet, including the first, is stamped with the same last sequence number,
            // which is known only once the loop ends.
            subsequentDataPacket = null;
            // sets the last sequence number for all the packets.
            for (Iterator packetsItt = packets.keySet().iterator(); packetsItt.hasNext();) {
                ((MdpLayerDataPacket) packets.get(packetsItt.next())).setLastSequenceNumber(lastSequenceNumber);
            }

            // set the datagram as collected.
            setCollected(true);

            // return the packets.
            return packets;
        } catch (IOException e) {
            // On a stream error the result is null. setPacketsList then leaves lastSequenceNumber
            // unchanged and the datagram has no packets list.
            return null;
        }
    }

    /**
     * @return Returns the datagramId.
     */
    public int getDatagramId() {
        return datagramId;
    }

    /**
     * @return Returns the destinationAddress.
     */
    public byte[] getDestinationAddress() {
        return destinationAddress;
    }

    /**
     * @return Returns the destinationRoutingPoint.
     */
    public short getDestinationRoutingPoint() {
        return destinationRoutingPoint;
    }

    /**
     * @return Returns the lastSequenceNumber.
     */
    public byte getLastSequenceNumber() {
        return lastSequenceNumber;
    }

    /**
     * @return Returns the nextDatagram.
     */
    public MdpLayerDatagram getNextDatagram() {
        return nextDatagram;
    }

    /**
     * @return Returns the packetsAckRequired.
     */
    public boolean getPacketsAckRequired() {
        return packetsAckRequired;
    }

    /**
     * @return Returns the packetsList.
     */
    public HashMap getPacketsList() {
        return packetsList;
    }

    /**
     * Gets the payload of this datagram.
     * 
     * @return Rerturns the payload of the datagram.
     */
    public byte[] getPayLoad() {
        // create a byte array output stream.
        ByteArrayOutputStream payLoad = new ByteArrayOutputStream();

        // An incomplete datagram yields an empty array. A packet whose payload cannot be written
        // is logged and skipped, so its bytes are missing without any error reaching the caller.
        ArrayList packets = packets();
        if (packets != null) {
            for (Iterator packetItt = packets.iterator(); packetItt.hasNext();) {
                try {
                    // write the payload of the packet to the array output
                    // stream.
                    payLoad.write(((MdpLayerDataPacket) packetItt.next()).getPayLoad());
                } catch (Throwable th) {
                    MdpLayerLogger.logStackTraceOfThrowable(th);
                }
            }
        }

        // return the byte array.
        return payLoad.toByteArray();
    }

    /**
     * @return Returns the referenceId.
     */
    public byte getReferenceId() {
        return referenceId;
    }

    /**
     * @return Returns the sourceAddress.
     */
    public byte[] getSourceAddress() {
        return sourceAddress;
    }

    /**
     * @return Returns the sourceRoutingPoint.
     */
    public short getSourceRoutingPoint() {
        return sourceRoutingPoint;
    }

    /**
     * @return Returns the timeOut.
     */
    public long getTimeOut() {
        return timeOut;
    }

    /**
     * @return Returns the acknowlaged.
     */
    public boolean isAcknowlaged() {
        return acknowlaged;
    }

    /**
     * @return Returns the ackRequired.
     */
    public boolean isAckRequired() {
        return ackRequired;
    }

    /**
     * @return Returns the collected.
     */
    public boolean isCollected() {
        // check if the size of packets list equals the number of packets.
        collected = (getPacketsList().size() == ((lastSequenceNumber & 0xFF) + 1))
                && getPacketsList().containsKey(new Byte((byte) 0));
        // The field is recomputed on every call, overriding the value stored by setCollected.
        // Example: lastSequenceNumber 2 needs 3 distinct entries. The 0xFF mask reads the byte as
        // unsigned. A non-null packets list is required.
        return collected;
    }

    /**
     * @return Returns the packetsAckRequired.
     */
    public boolean isPacketsAckRequired() {
        return packetsAckRequired;
    }

    /**
     * Gets an arraylist of packets.
     * 
     * @return An arraylist of packets, or null if the datagram is not collected.
     */
    public ArrayList packets() {
        // check if the datagram is collected.
        if (isCollected()) {
            ArrayList packets = new ArrayList();
            // get the last sequence number from the datagram.
            byte lastSequenceNumber = getLastSequenceNumber();
            MdpLayerPacket packet = null;
            // Walking indexes 0 to lastSequenceNumber returns packets in sequence order, which a
            // HashMap does not keep. Each packet's addresses are overwritten with the datagram's.
            for (int i = 0; i <= lastSequenceNumber; i++) {
                // get every packet from the packets list and set the source and
                // destination specifications to it and add it to the arraylist.
                packet = (MdpLayerPacket) getPacketsList().get(new Byte((byte) i));
                packet.setSourceAddress(getSourceAddress());
                packet.setDestinationAddress(getDestinationAddress());
                packets.add(packet);
            }
            return packets;
        } else {
            return null;
        }
    }

    /**
     * Fills a MdpLayerDatagram with data from a stream.
     * 
     * @param stream the stream to read from.
     * @exception IOException thrown if there is a problem processing the
     * containing data.
     */
    public void readFromStream(InputStream stream) throws IOException {
        // Any existing packets are replaced, and setPacketsList derives lastSequenceNumber from
        // the new map size.
        setPacketsList(generatePackets(stream));

    }

    /**
     * addPacket calls this for every packet, so the timeout counts from the last added packet.
     */
    public void resetTimeOut() {
        setTimeOut(tempTimeOut);
    }

    /**
     * @param acknowlaged The acknowlaged to set.
     */
    public void setAcknowlaged(boolean acknowlaged) {
        this.acknowlaged = acknowlaged;
    }

    /**
     * @param ackRequired The ackRequired to set.
     */
    public void setAckRequired(boolean ackRequired) {
        this.ackRequired = ackRequired;
    }

    /**
     * @param collected The collected to set.
     */
    private void setCollected(boolean collected) {
        this.collected = collected;
    }

    /**
     * @param datagramId The datagramId to set.
     */
    public void setDatagramId(int datagramId) {
        this.datagramId = datagramId;
    }

    /**
     * @param destinationAddress The destinationAddress to set.
     */
    public void setDestinationAddress(byte[] destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    /**
     * @param destinationRoutingPoint The destinationRoutingPoint to set.
     */
    public void setDestinationRoutingPoint(short destinationRoutingPoint) {
        this.destinationRoutingPoint = destinationRoutingPoint;
    }

    /**
     * @param lastSequenceNumber The lastSequenceNumber to set.
     */
    public void setLastSequenceNumber(byte lastSequenceNumber) {
        this.lastSequenceNumber = lastSequenceNumber;
    }

    /**
     * @param nextDatagram The nextDatagram to set.
     */
    public void setNextDatagram(MdpLayerDatagram nextDatagram) {
        this.nextDatagram = nextDatagram;
    }

    /**
     * @param packetsAckRequired The packetsAckRequired to set.
     */
    void setPacketsAckRequired(boolean packetsAckRequired) {
        this.packetsAckRequired = packetsAckRequired;
    }

    /**
     * @param packetsList The packetsList to set.
     */
    private void setPacketsList(HashMap packetsList) {
        this.packetsList = packetsList;

        // set last sequence number.
        if (this.packetsList != null) {
            // For example, 3 packets give 2. An empty map gives (byte) -1, which isCollected reads
            // as 255 and so expects 256 entries.
            setLastSequenceNumber((byte) (this.packetsList.size() - 1));
        }
    }

    /**
     * @param referenceId The referenceId to set.
     */
    public void setReferenceId(byte referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * @param sourceAddress The sourceAddress to set.
     */
    public void setSourceAddress(byte[] sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    /**
     * @param sourceRoutingPoint The sourceRoutingPoint to set.
     */
    public void setSourceRoutingPoint(short sourceRoutingPoint) {
        this.sourceRoutingPoint = sourceRoutingPoint;
    }

    /**
     * @param timeOut The timeOut to set.
     */
    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * Write the datagram to a stream.
     * 
     * @param stream the stream to write to.
     * @exception IOException thrown if there is a problem processing the
     * containing data.
     */
    public void writeToStream(OutputStream stream) throws IOException {
        // check if the datagram is collected.
        if (isCollected()) {
            // get the last sequence number.
            byte lastSequenceNumber = getLastSequenceNumber();

            // For every sequence number, write its packet into the stream
            for (int i = 0; i <= lastSequenceNumber; i++) {
                // Only payloads are written, without packet headers, in sequence order, giving the
                // reassembled datagram body.
                stream.write(((MdpLayerDataPacket) getPacketsList().get(new Byte((byte) i))).getPayLoad());
            }
        } else {
            // An incomplete datagram is reported as an IOException instead of writing a partial
            // body.
            throw new IOException(MdpLayerLogger.getResource("MDP_DATAGRAM_NOT_COMPLETE"));
        }
    }
}
