package net.rim.protocol.mdplayer.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.MdpLayerSharedData;
import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.utility.formatting.FormatByteArray;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Handles the reading and writing of the packet acknowledgment type MDP
 * packet. When this packet type is received, it will mark the packet as
 * acknowledged in the sent packet queue (found in the relevant datagram).
 * This packet is created whenever a first or subsequent data packet is
 * received and an acknowledgement for that packets is needed.
 * 
 *          Associates to MdpLayerPacket implementation.
 */
public class MdpLayerPacketAcknowledgmentPacket extends MdpLayerAcknowledgementPacket
{
    /** Sequence number of the associated Datagram Packet. */
    private byte m_sequenceNumber;

    /** This variables represents the header length for an ack for a packet */
    private int m_headerLength = 1;

    /** This section indicates whether a packet is acknowleged or not. */
    private boolean m_acknowladged;

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#appendLogAttributes(net.rim.utility.logging.attribute.PaneLogAttribute)
     */
    public void appendLogAttributes(PaneLogAttribute attributes)
    {
        attributes.append(MdpLayerLogConstants.Attribute_TYPE, "PacketAck");
        attributes.append(MdpLayerLogConstants.Attribute_REFERENCEID, getReferenceId());
        attributes.append(MdpLayerLogConstants.Attribute_MOREFLAG, isMoreData());
        attributes.append(MdpLayerLogConstants.Attribute_SEQUENCENUMBER, getSequenceNumber());
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#execute(net.rim.protocol.mdplayer.environment.MdpLayerEnvironment)
     */
    public void execute(MdpLayerEnvironment mdpLayerEnvironment)
    {
        // This indicates the reception of this packet at the remote party. This
        // packet is sent if the other side needs the acknowledgement of this
        // packet that has a specific sequence number.

        // IMPORTANT: We have to associate the incoming packet with the
        // appropriate data Packet according to the corresponding
        // referenceId within the sent Datagram Table.
        // It is important to make sure that the snding Packet is an instance of
        // a Data Packet (First/Subsequent)

        // Construct the key
        String key = FormatByteArray.toDotedString(getSourceAddress()).toString() + ":" + getReferenceId();

        // Retrieve the Datagram from the Sent datagram table
        MdpLayerDatagram mdpLayerDatagram = (MdpLayerDatagram)MdpLayerSharedData.getSentDatagramTable().get(key);
        // The lookup key is the dotted source address, a colon and the reference id. It has to be
        // built exactly as it was when the datagram was put into the sent table. An ack for an
        // unknown key is only logged; nothing is thrown.
        if (mdpLayerDatagram != null)
        {
            // Only the packet with this sequence number is marked within the datagram.
            mdpLayerDatagram.acknowladgePacket(getSequenceNumber());
        }
        else
        {
            MdpLayerLogger.log(MdpLayerLogger.getResource("EV_ACK_NON_SENT_PACKET"));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#getHeaderLength()
     */
    public int getHeaderLength()
    {
        // One byte is added for the sequence number byte that follows the reference id byte.
        return super.getHeaderLength() + m_headerLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#getPacketSize()
     */
    public int getPacketSize()
    {
        // Always reports 0, whatever the header length.
        return 0;
    }

    /**
     * Retrieves the sequence number of the acknowledged Packet.
     * 
     * @return the sequence number of the acknowledged Packet.
     */
    public byte getSequenceNumber()
    {
        return m_sequenceNumber;
    }

    /**
     * This indicates that a packet is acknowleged or not.
     * 
     * @return the acknowledged flag
     */
    public boolean isAcknowladged()
    {
        return m_acknowladged;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#readFromStream(java.io.InputStream)
     */
    public void readFromStream(InputStream inputStream) throws IOException
    {
        // Nothing to read, since the sequence Number is already read by
        // MdpLayerPacket.create.
    }

    /**
     * This method is set whenever the original packet is acknowleged by this
     * peculiar acknowledgment Packet.
     * 
     * @param ack
     *            the flag that will be set if the packet is acknowleged or
     *            not.
     */
    public void setAcknowladged(boolean ack)
    {
        m_acknowladged = ack;
    }

    /**
     * Sets the sequence number of the acknowledged Packet.
     * 
     * @param sequenceNumber
     *            data packets# (as received by this trasport layer protocol
     *            to be acknowledged).
     */
    public void setSequenceNumber(byte sequenceNumber)
    {
        // Only the low 7 bits are written, so 0x85 goes out as 0x05. Since create reads a second
        // byte whose low 7 bits are 0x7F as a control-packet ack, sequence numbers must stay
        // between 0 and 126.
        m_sequenceNumber = sequenceNumber;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#writeToStream(java.io.OutputStream)
     */
    public void writeToStream(OutputStream outputStream) throws IOException
    {
        // Write the referenceId byte...
        super.writeToStream(outputStream);

        // Write the Sequence#, which is found in the second byte, that follows
        // the referenceId byte.
        outputStream.write(this.getSequenceNumber() & 0xFF & 0x7F);
    }
}
