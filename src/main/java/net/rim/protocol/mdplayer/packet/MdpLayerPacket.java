package net.rim.protocol.mdplayer.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class handles the creation of the appropriate packet type for an
 * incoming packet and offers common operations / attributes which other packet
 * types can inherit.
 * 
 *          Associates to MdpLayerPacket implementation.
 */
public abstract class MdpLayerPacket 
{
    /** The maximum packet size. */
    private static int m_maxPacketSize;

    // These are the attributes which every MDP packet contains.
    /** MDP equipment source address. */
    private byte[] m_sourceAddress;

    /** MDP equipment destination address. */
    private byte[] m_destinationAddress;

    /**
     * Construct a new MdpLayerPacket.
     */
    public MdpLayerPacket()
    {}

    /**
     * For every packet type, this method will append the relevant log
     * attributes to the given parameter. It is up to the packet type to decide
     * what is relevant to the packet type.
     * 
     * @param paneLogAttribute
     *            The Collection of Log attributes to append this packet's log
     *            attributes to.
     */
    public abstract void appendLogAttributes(PaneLogAttribute paneLogAttribute);

    /**
     * Generate a byte array representation of the packet. This is used for when
     * an internal packet needs to be sent to the TXRX layer for transmission.
     * 
     * @return Byte array containing this packet
     * @throws IOException
     */
    public byte[] asBytes() throws IOException
    {
        // Create the memory stream for the byte array output stream.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Write this packet to the memory stream.
        writeToStream(byteArrayOutputStream);

        // Convert the memory stream into a byte array.
        try
        {
            // toByteArray returns a copy of the bytes before the stream is closed, and closing a
            // ByteArrayOutputStream has no effect on that copy.
            return byteArrayOutputStream.toByteArray();
        }
        finally
        {
            byteArrayOutputStream.close();
        }
    }

    /**
     * Create an MdpLayerPacket object in response to the given byte array.
     * 
     * @param packetBytes
     *            Byte array to use as input
     * @return properly created MdpPacket subclass.
     * @throws IOException
     */
    public synchronized static MdpLayerPacket create(byte[] packetBytes) throws IOException
    {
        // Construct the packet object off the self-calling method which
        // handles an input stream.
        return create(new ByteArrayInputStream(packetBytes));
    }

    /**
     * Reads the first or first two bytes of the packet in order to determine
     * which type of specific MDP packet should be created, and then returns an
     * appropriate object of that type.
     * 
     * @param inputStream
     *            Memory location to read the original packet from.
     * @return create packet of one of various packet types.
     * @throws IOException
     */
    public synchronized static MdpLayerPacket create(InputStream inputStream) throws IOException
    {
        // Stays null when the header is too short for the type the second byte selects, so callers
        // of create must check for null before use.
        MdpLayerPacket mdpPacket = null;

        // Wrapped so the header can be read as single bytes and big-endian shorts; this same
        // wrapper is then handed to readFromStream, so the body is read from where the header left
        // off.
        DataInputStream inputDataStream = new DataInputStream(inputStream);

        int firstByte;

        // The following byte variables will help in deciding the type of the
        // Received packet.
        byte referenceId;
        byte sequenceNumber;
        byte lastSequenceNumber;
        byte version;
        short sourceRoutingPoint;
        short destinationRoutingPoint;

        // Get the packet Size through the InputStream.
        int packetSize = inputDataStream.available();

        // The packet type is chosen from the byte count that available() reports, so the stream
        // must hold exactly one whole packet and nothing more, as the ByteArrayInputStream from
        // create(byte[]) does. When available() reports 0 before any read, the first byte is read
        // and the count is taken after it; for a 4-byte packet that gives 1 + 3 = 4.
        if (packetSize == 0)
        {
            // Read the first byte.
            firstByte = inputDataStream.read();

            // The first byte has now been consumed, so accordingly increment
            // the reported packet size.
            packetSize = 1 + inputDataStream.available();
        }
        else
        {
            // Read the first byte.
            firstByte = inputDataStream.read();
        }

        // -1 marks the end of the stream.
        if (firstByte == -1)
        {
            // This indicates a serious problem occurred with the input stream.
            throw new EOFException(MdpLayerLogger.getResource("STREAM_REACHED_END"));
        }

        // Proceed in creating the packet type by examining the original packet
        // size.
        switch (packetSize)
        {
        // Ping and Datagram Acknowledgement packets are a single Byte
        case 1:
        {
            // In case of ping packet:referenceId will be 0.
            if ((firstByte & 0x7F) == 0)
            {
                // Create the ping packet & read this packet from the input
                // stream.
                MdpLayerPingPacket mdpLayerPingPacket = new MdpLayerPingPacket();

                // If the 8th bit is set, then this is an ACK for a ping.
                mdpLayerPingPacket.setPingAckRequired((firstByte & 0x80) == 0x80);
                // Nothing more is read for a ping; its only byte was consumed above. The byte 0x80
                // asks for a ping reply and 0x00 does not.
                mdpLayerPingPacket.readFromStream(inputDataStream);

                mdpPacket = mdpLayerPingPacket;

            }
            else
            {
                // Create a Datagram Acknowledgement Packet...
                MdpLayerDatagramAcknowledgementPacket mdpLayerDatagramAcknowledgementPacket =
                    new MdpLayerDatagramAcknowledgementPacket();

                // The first byte represents the referenceId and needs to be
                // masked as follows (as the MSB represents either a 'ping'
                // packet or a Datagram Acknowledgement packet)
                referenceId = (byte) (firstByte & 0x7F);

                // Set the referenceId into the current packet.
                mdpLayerDatagramAcknowledgementPacket.setReferenceId(referenceId);
                // Any single byte whose low 7 bits are not zero is a datagram ack. For example,
                // 0x85 gives reference id 5. The MSB is dropped, so 0x05 and 0x85 decode alike.
                mdpLayerDatagramAcknowledgementPacket.readFromStream(inputDataStream);

                mdpPacket = mdpLayerDatagramAcknowledgementPacket;
            }

            break;
        }

        // This could be either a Packet Acknowledgement or Control Packet
        // Acknowledgement packet
        case 2:
        {
            // Examine the second byte to decide whether it is a
            // 1- Packet Acknowledgement OR
            // 2- Control packet Control Acknowledgement
            int secondByte = inputDataStream.read();
            // In a two-byte packet, a second byte whose low 7 bits are 0x7F marks a control-packet
            // ack, so a packet ack can only carry sequence numbers 0 to 126. For example, 0x83
            // 0x04 is a packet ack with reference id 3, the more flag set and sequence 4. If the
            // stream ends here, read returns -1, whose low 7 bits are 0x7F, so it decodes as a
            // control-packet ack.
            if ((secondByte & 0x7F) != 0x7F)
            {
                // Create a Packet Acknowledgement Packet...
                MdpLayerPacketAcknowledgmentPacket mdpLayerPacketAcknowledgmentPacket =
                    new MdpLayerPacketAcknowledgmentPacket();

                // The packet is a Packet Acknowledgement as follows:
                // The first byte (represents the referenceId) is masked as
                // follows (as the MSB represents a 'more' flag)
                referenceId = (byte) (firstByte & 0x7F);
                mdpLayerPacketAcknowledgmentPacket.setReferenceId(referenceId);

                // The second byte represents the sequenceNumber and needs to be
                // masked as follows: (MSB is 0)
                sequenceNumber = (byte) (secondByte & 0x7F);
                mdpLayerPacketAcknowledgmentPacket.setSequenceNumber(sequenceNumber);

                // In order to retrieve the 'more' flag, the MSB of the first
                // byte should be examined
                boolean isMoreData = ((firstByte & 0x80) == 0x80);
                mdpLayerPacketAcknowledgmentPacket.setMoreData(isMoreData);
                // Both header bytes were already consumed above; readFromStream takes nothing more
                // for this type.
                mdpLayerPacketAcknowledgmentPacket.readFromStream(inputDataStream);

                mdpPacket = mdpLayerPacketAcknowledgmentPacket;
            }
            else
            {
                // The packet is a Control Packet Acknowledgement Packet
                // Create a Control Packet Acknowledgement Packet...
                MdpLayerControlPacketAcknowledgmentPacket mdpLayerControlPacketAcknowledgmentPacket =
                    new MdpLayerControlPacketAcknowledgmentPacket();

                // The first byte represents the referenceId and needs to be
                // masked as follows (as the MSB represents a 'more' flag)
                referenceId = (byte) (firstByte & 0x7F);
                mdpLayerControlPacketAcknowledgmentPacket.setReferenceId(referenceId);

                // In order to retrieve the 'more' flag, the MSB of the first
                // byte should be examined
                boolean isMoreData = ((firstByte & 0x80) == 0x80);
                mdpLayerControlPacketAcknowledgmentPacket.setMoreData(isMoreData);
                mdpLayerControlPacketAcknowledgmentPacket.readFromStream(inputDataStream);

                mdpPacket = mdpLayerControlPacketAcknowledgmentPacket;
            }

            break;
        }

        // With three or more bytes, the low 7 bits of the second byte decide the type: 0x7F means
        // a control packet, 0 means a first data packet, and anything else means a subsequent data
        // packet. In all three, the MSB of the second byte is the immediate-ack flag.
        default:
        {
            // This is either a control packet, subsequent data packet, or a
            // first data packet.
            // The packet size can be as big as the Maximum Transfer Unit(MTU)
            // Read the second byte of the packet, examine the MSB of that to
            // decide whether This packet is
            // 1- Control packet OR
            // 2- First data packet OR
            // 3- Subsequent data packet
            int secondByte = inputDataStream.read();

            // The second byte can be either a Control Packet or one of all the
            // Data Packets.
            // If its lower 7 bits are 7F, then this is a Control Packet.
            if ((secondByte & 0x7F) == 0x7F)
            {
                // It is obvious that this is a Control Packet, and now
                // The third byte represents the control Id.
                int thirdByte = inputDataStream.read();

                // The third byte is the control id. If the stream ended, read gave -1, which
                // becomes (byte) 0xFF here.
                MdpLayerControlPacket mdpLayerControlPacket = MdpLayerControlPacket.create((byte) thirdByte);

                // The first byte represents the referenceId and needs to be
                // masked as follows (as the MSB represents a 'more' flag)
                referenceId = (byte) (firstByte & 0x7F);
                mdpLayerControlPacket.setReferenceId(referenceId);

                // In order to retrieve the 'more' flag, the MSB of the first
                // byte should be examined
                boolean isMoreData = ((firstByte & 0x80) == 0x80);
                mdpLayerControlPacket.setMoreData(isMoreData);

                // Examine the MSB of the second byte.
                // If it is 1, then this indicates that the remote party should
                // send an immediate acknowledgement for this packet. Else, the
                // reception of this Control packet does not need acknowledgment
                // and consequently, the reception of this packet will indicate
                // that the other side will start sending another packets.
                boolean isImmediateAckRequired = ((secondByte & 0x80) == 0x80);
                mdpLayerControlPacket.setImmediateAckRequired(isImmediateAckRequired);
                mdpLayerControlPacket.readFromStream(inputDataStream);

                mdpPacket = mdpLayerControlPacket;
            }
            // Data packets need at least three bytes.
            else if (packetSize >= 3)
            {
                // The first data packet header is 8 bytes. Byte 1 holds the more flag and
                // reference id, and byte 2 the ack flag and sequence 0. Byte 3 holds the last
                // sequence number (low 7 bits), and byte 4 the datagram-ack flag in 0x80 and the
                // version in its low 2 bits. Bytes 5-6 are the source routing point and bytes 7-8
                // the destination routing point, both big-endian shorts; for example, 0x00 0x2A
                // gives 42.
                if ((secondByte & 0x7F) == 0x0)
                {
                    // this is a First Data Packet
                    // Its header needs at least eight bytes.
                    if (packetSize >= 8)
                    {
                        // Read third byte of packet and mask it with 0x7F to
                        // get Last packet sequence number.
                        lastSequenceNumber = (byte) (inputDataStream.readByte() & 0x7F);

                        // Read fourth byte
                        byte versionNumberAckRequiredAndDiscoveryMask = inputDataStream.readByte();

                        // Mask it
                        version = (byte) (versionNumberAckRequiredAndDiscoveryMask & 0x03);

                        // Mask it to get whether a datagram ack is required.
                        boolean datagramAckRequired = (versionNumberAckRequiredAndDiscoveryMask & 0x80) == 0x80;

                        // Read fifth to eighth bytes to
                        // retrieve sourceRoutingPoint and
                        // destinationRoutingPoint respectively
                        sourceRoutingPoint = inputDataStream.readShort();
                        destinationRoutingPoint = inputDataStream.readShort();

                        MdpLayerFirstDataPacket mdpLayerFirstDataPacket = new MdpLayerFirstDataPacket();

                        referenceId = (byte) (firstByte & 0x7F);
                        mdpLayerFirstDataPacket.setReferenceId(referenceId);

                        // In order to retrieve the 'more' flag, the MSB of
                        // the first byte should be examined
                        boolean isMoreData = ((firstByte & 0x80) == 0x80);
                        mdpLayerFirstDataPacket.setMoreData(isMoreData);

                        // Create a data Packet with this reference Id
                        sequenceNumber = (byte) (secondByte & 0x7F);
                        mdpLayerFirstDataPacket.setSequenceNumber(sequenceNumber);

                        // Retrieve the 'acknRequired' flag by examining the
                        // MSB of the second byte.
                        boolean isImmediateAckRequired = ((secondByte & 0x80) == 0x80);
                        mdpLayerFirstDataPacket.setImmediateAckRequired(isImmediateAckRequired);

                        // Set the last sequence number, MDP version,
                        // datagramAckRequired, sourceRoutingPoint, and
                        // destinationRoutingPoint.
                        mdpLayerFirstDataPacket.setLastSequenceNumber(lastSequenceNumber);
                        mdpLayerFirstDataPacket.setVersion(version);
                        mdpLayerFirstDataPacket.setDatagramAckRequired(datagramAckRequired);
                        mdpLayerFirstDataPacket.setSourceRoutingPoint(sourceRoutingPoint);
                        mdpLayerFirstDataPacket.setDestinationRoutingPoint(destinationRoutingPoint);
                        mdpLayerFirstDataPacket.readFromStream(inputDataStream);

                        mdpPacket = mdpLayerFirstDataPacket;
                    }
                    else
                    {
                        // A first data packet shorter than 8 bytes is dropped by returning null
                        // rather than throwing.
                        mdpPacket = null;
                    }

                }
                else
                {
                    // Subsequent Data Packet.
                    // Retrieve the acknowledgement Required flag.
                    boolean isImmediateAckRequired = ((secondByte & 0x80) == 0x80);
                    // The third byte is the last sequence number, taken whole rather than masked
                    // to 7 bits as in a first data packet. A 0xFF byte, or -1 at end of stream,
                    // becomes -1.
                    lastSequenceNumber = (byte) inputDataStream.read();

                    MdpLayerSubsequentDataPacket mdpLayerSubsequentDataPacket = new MdpLayerSubsequentDataPacket();
                    referenceId = (byte) (firstByte & 0x7F);
                    mdpLayerSubsequentDataPacket.setReferenceId(referenceId);

                    // In order to retrieve the 'more' flag, the MSB of the
                    // first byte should be examined
                    boolean isMoreData = ((firstByte & 0x80) == 0x80);
                    mdpLayerSubsequentDataPacket.setMoreData(isMoreData);

                    // Create a data Packet with this reference Id
                    sequenceNumber = (byte) (secondByte & 0x7F);
                    mdpLayerSubsequentDataPacket.setSequenceNumber(sequenceNumber);

                    mdpLayerSubsequentDataPacket.setLastSequenceNumber(lastSequenceNumber);

                    mdpLayerSubsequentDataPacket.setImmediateAckRequired(isImmediateAckRequired);
                    // The payload is read from what remains after these three header bytes.
                    mdpLayerSubsequentDataPacket.readFromStream(inputDataStream);

                    mdpPacket = mdpLayerSubsequentDataPacket;
                }
            }
            else
            {
                mdpPacket = null;

            }

            break;
        }
        }

        // Null only for a too-short first data packet; otherwise the decoded packet, with its
        // bytes consumed from the stream.
        return mdpPacket;
    }

    /**
     * For every packet type, this method will cause that packet to be executed
     * on the given environment. The job of creating the envionment is that of
     * the caller. The execute methods must properly handle the possible types
     * of environments they could receive.
     * 
     * @param mdpLayerEnvironment
     *            the envionment in which a packet is to be executed.
     */
    public abstract void execute(MdpLayerEnvironment mdpLayerEnvironment);

    /**
     * Retrieve the destination address of this MDP packet.
     * 
     * @return destinationAddress
     *             the destination address of this MDP packet.
     */
    public byte[] getDestinationAddress()
    {
        // Returns the stored array itself, not a copy.
        return m_destinationAddress;
    }

    /**
     * This will return the header length of the MDP packet, which is
     * simply the sum of all the header(s) that packet may contain. EG:
     * PacketAdditionHeader that has referenceId and sequence number, and
     * the current packet header that has referenceID and more flag.
     * 
     * @return the header length of the MDP packet.
     */
    public abstract int getHeaderLength();

    /**
     * Returns the maximum packet size of MDP packets
     * 
     * @return maximum packet size of MDP packets.
     */
    public static int getMaxPacketSize()
    {
        // One value is shared by every packet on every thread; it is 0 until setMaxPacketSize
        // runs.
        return m_maxPacketSize;
    }

    /**
     * Gets the packet size of this particular MDP packet.
     * 
     * @return The packet size of this MDP packet.
     */
    public abstract int getPacketSize();

    /**
     * Retrieve the source address of this MDP packet.
     * 
     * @return sourceAddess
     *             the source address of this MDP packet.
     */
    public byte[] getSourceAddress()
    {
        // Returns the stored array itself, not a copy.
        return m_sourceAddress;
    }

    /**
     * Read the byte stream associated to this packet type, but not including
     * the header that is common to all MDP packets.
     * 
     * @param inputStream
     *            stream containing the MDP-specific data for the associated
     *            MDP packet type.
     * @throws IOException
     */
    public abstract void readFromStream(InputStream inputStream) throws IOException;

    /**
     * Sets the destination address of this MDP packet.
     * 
     * @param destinationAddress
     *            the destination address of this MDP packet.
     */
    public void setDestinationAddress(byte[] destinationAddress)
    {
        // The array is kept by reference, so later changes to it show up in this packet.
        m_destinationAddress = destinationAddress;
    }

    /**
     * Sets the maximum packet size of MDP packets.
     * 
     * @param maxPacketSize
     *            the maximum packet size of MDP packet.
     */
    public static void setMaxPacketSize(int maxPacketSize)
    {
        // Must be set before any subsequent data packet is read, because its payload cap is this
        // value minus its header length. Left at 0, that cap is negative for any positive header
        // length, and the payload array cannot be allocated.
        m_maxPacketSize = maxPacketSize;
    }

    /**
     * Sets the source address of this MDP packet.
     * 
     * @param sourceAddress
     *            the source address of this MDP packet.
     */
    public void setSourceAddress(byte[] sourceAddress)
    {
        // The array is kept by reference, so later changes to it show up in this packet.
        m_sourceAddress = sourceAddress;
    }

    /**
     * Write a packet to the given steam.
     * 
     * @param outputStream
     *            Stream to write this packet to
     * @throws IOException
     */
    public abstract void writeToStream(OutputStream outputStream) throws IOException;
}
