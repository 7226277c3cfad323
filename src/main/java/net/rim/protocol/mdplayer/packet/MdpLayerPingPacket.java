package net.rim.protocol.mdplayer.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.environment.MdpLayerEnvironment;
import net.rim.protocol.mdplayer.environment.MdpLayerReceivedPacketEnvironment;
import net.rim.protocol.mdplayer.logging.MdpLayerLogConstants;
import net.rim.protocol.mdplayer.logging.MdpLayerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class handles the reading/writing of MDP Ping Packets. A ping packet
 * is used to figure out the connectivity status of an MDP equipment. These
 * packets do not signify that any equipment or socket connectivity is
 * working, but merely that the MDP transport itself is working.
 * 
 *          Associates to MdpLayerPacket implementation.
 */
public class MdpLayerPingPacket extends MdpLayerPacket
{
    /** reference number of the associated Datagram/source? MDP 'connection'. */
    private byte m_referenceId;

    /**
     * If set, then it means that the sender requested a ping acknowledgement.
     */
    private boolean m_pingAckRequired;

    /** this will hold the length of the header section of this packet type. */
    private int m_headerLength = 1;

    /**
     * A new ping has reference id 0 and asks for no reply, so writeToStream emits the single byte
     * 0x00.
     */
    public MdpLayerPingPacket()
    {
        // By default a Ping packet does not need acknowledgement unless this
        // situation is confirmed.
        setPingAckRequired(false);

        // By default the reference ID is set to zero since this is the
        // reference ID used by pings.
        setReferenceId((byte)0x00);
    }

    /**
     * Appends the ping packet's attributes to the log.
     * 
     * @param logAttributes
     *            The Collection of Log attributes to append this packet's log
     *            attributes to.
     */
    public void appendLogAttributes(PaneLogAttribute logAttributes)
    {
        logAttributes.append(MdpLayerLogConstants.Attribute_TYPE, "PingPacket");
        logAttributes.append(MdpLayerLogConstants.Attribute_REFERENCEID, getReferenceId());

        // This flag will indicate that if an acknowledgement for this ping
        // packet should be sent back to the remote party.
        logAttributes.append(MdpLayerLogConstants.Attribute_MOREFLAG, isPingAckRequired());
    }

    /**
     * A ping packet has no implied effect on MDP or socket types of
     * connectivity. It is simply used as an equipment aliveness indicator.
     * 
     * @param mdpLayerEnvironment
     *            the environment in which a packet is to be executed.
     */
    public void execute(MdpLayerEnvironment mdpLayerEnvironment)
    {
        // Any Throwable, including a failed write of the reply, is logged and not rethrown.
        try
        {
            // This block of code is to verify that this is a received packet
            // environment.
            if (mdpLayerEnvironment instanceof MdpLayerReceivedPacketEnvironment)
            {
                MdpLayerReceivedPacketEnvironment recvPacketEnv = (MdpLayerReceivedPacketEnvironment)mdpLayerEnvironment;

                // Only a ping received in a received-packet environment and asking for a reply
                // gets one. The flag is cleared first so the reply goes out as 0x00; a peer
                // decoding it with create then sees no reply request and does not answer in turn.
                if (isPingAckRequired() == true)
                {
                    // Turn off the ping acknowledgement required flag.
                    setPingAckRequired(false);

                    // Swapping the addresses turns this received ping into the reply, sent back to
                    // where it came from. The same object is written, so it keeps the swapped
                    // addresses and the cleared flag afterwards.
                    byte[] temp = getSourceAddress();
                    setSourceAddress(getDestinationAddress());
                    setDestinationAddress(temp);

                    recvPacketEnv.getMdpLayerPacketsOutputStream().writePacket(this);
                }
            }
        }
        catch (Throwable t)
        {
            // passes a string into the logging framework with information
            // on the stack trace of the packet.
            MdpLayerLogger.logStackTraceOfThrowable(t);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#getHeaderLength()
     */
    public int getHeaderLength()
    {
        // The whole ping is this one header byte.
        return m_headerLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#getPacketSize()
     */
    public int getPacketSize()
    {
        // Reports 0 even though a written ping is one byte.
        return 0;
    }

    /**
     * @return reference number associated to this packet
     */
    private byte getReferenceId()
    {
        return m_referenceId;
    }

    /**
     * If this flag is enabled, then the remote site requested an
     * acknowledgement for this packet from the remote party.
     * 
     * @return flag indicating a ping acknowledgement is needed
     */
    public boolean isPingAckRequired()
    {
        return m_pingAckRequired;
    }

    /**
     * A ping packet has nothing to read beyond its header byte.
     * 
     * @param inputStream
     *            the memory location to read the data from.
     * @throws IOException
     */
    public void readFromStream(InputStream inputStream) throws IOException
    {
    }

    /**
     * This will indicate that the remote party requested an acknowledgement
     * for this ping packet.
     * 
     * @param requiresAck
     *            flag indicating to set a ping acknowledgement is needed
     */
    public void setPingAckRequired(boolean requiresAck)
    {
        m_pingAckRequired = requiresAck;
    }

    /**
     * Sets the reference number associated to this packet.
     * 
     * @param referenceId
     *            reference number associated to this packet
     */
    private void setReferenceId(byte referenceId)
    {
        m_referenceId = referenceId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#writeToStream(java.io.OutputStream)
     */
    public void writeToStream(OutputStream outputStream) throws IOException
    {
        int referenceId = getReferenceId();
        int temp;

        // Based upon whether acknowledgement is required or not for this
        // ping packet, the MSB of this packet header is set or reset
        // accordingly.
        if (isPingAckRequired() == true)
        {
            // With reference id 0 this writes 0x80 or 0x00, the two single bytes create decodes as
            // a ping. The output must stay exactly one byte, because create picks the type from
            // the packet size.
            temp = referenceId | 0x80;
        }
        else
        {
            temp = referenceId & 0x7F;
        }

        outputStream.write(temp);
    }
}
