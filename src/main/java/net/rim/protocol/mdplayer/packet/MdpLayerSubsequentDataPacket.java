package net.rim.protocol.mdplayer.packet;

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
 * Handles the reading and writing of a subsequent data type MDP packet. When
 * this type of packet is received, it will be associated against the correct
 * datagram and added to the received datagram table for processing. It may
 * also send acknowledgements back to the remote party.
 * 
 *          Associates to MdpLayerDataPacket implementation.
 * 
 *          Associate to AssociatedWithDatagram implementation.
 */
public class MdpLayerSubsequentDataPacket extends MdpLayerDataPacket implements AssociatedWithDatagram
{
    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#appendLogAttributes(net.rim.utility.logging.attribute.PaneLogAttribute)
     */
    public void appendLogAttributes(PaneLogAttribute attributes)
    {
        attributes.append(MdpLayerLogConstants.Attribute_TYPE, "SubsequentData");
        attributes.append(MdpLayerLogConstants.Attribute_REFERENCEID, getReferenceId());
        attributes.append(MdpLayerLogConstants.Attribute_MOREFLAG, isMoreData());
        attributes.append(MdpLayerLogConstants.Attribute_SEQUENCENUMBER, getSequenceNumber());
        attributes.append(MdpLayerLogConstants.Attribute_ACKREQUIRED, isImmediateAckRequired());
        attributes.append(MdpLayerLogConstants.Attribute_LASTSEQUENCENUMBER, getLastSequenceNumber());
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#execute(net.rim.protocol.mdplayer.environment.MdpLayerEnvironment)
     */
    public void execute(MdpLayerEnvironment mdpLayerEnvironment)
    {
        // Any Throwable is logged and not rethrown; steps done before it, such as an ack already
        // sent or a datagram added to the table, are not undone.
        try
        {
            // This block of code is to verify that this is a received packet
            // environment
            if (mdpLayerEnvironment instanceof MdpLayerReceivedPacketEnvironment)
            {
                // Cast the environment into a Received Packet env.
                MdpLayerReceivedPacketEnvironment mdpLayerReceivedPacketEnvironment =
                    (MdpLayerReceivedPacketEnvironment)mdpLayerEnvironment;

                // The packet ack goes out before this packet is added to its datagram. It echoes
                // this packet's reference id and sequence number, with the addresses swapped so it
                // returns to the sender.
                if (isImmediateAckRequired() == true)
                {
                    // If an acknowledgement for this packet is required then
                    // construct one with the proper variables and send it to
                    // the remote party by writing it to the associated
                    // PacketOutputStream
                    MdpLayerPacketAcknowledgmentPacket mdpLayerPacketAcknowledgmentPacket =
                        new MdpLayerPacketAcknowledgmentPacket();
                    mdpLayerPacketAcknowledgmentPacket.setReferenceId(getReferenceId());
                    mdpLayerPacketAcknowledgmentPacket.setSequenceNumber(getSequenceNumber());
                    mdpLayerPacketAcknowledgmentPacket.setSourceAddress(getDestinationAddress());
                    mdpLayerPacketAcknowledgmentPacket.setDestinationAddress(getSourceAddress());

                    mdpLayerReceivedPacketEnvironment.getMdpLayerPacketsOutputStream().writePacket(
                            mdpLayerPacketAcknowledgmentPacket);
                }

                // The first step is to associate the packet with its
                // corresponding MdpDatagram...
                Hashtable receivedDatagramTable = MdpLayerSharedData.getReceivedDatagramTable();

                // Packets are grouped by the dotted source address, a colon and the reference id.
                // The first packet seen under a key creates the datagram with its own addresses,
                // and later packets reuse that datagram.
                MdpLayerDatagram mdpLayerDatagram;

                // Construct the key which would associate this
                // packet to the right datagram

                String key =
                    FormatByteArray.toDotedString(getSourceAddress()).toString() + ":" + getReferenceId();

                // If the table doesn't known about this packet yet, then add it
                // to the packet cache so that the packet can get associated
                // with it.
                if (receivedDatagramTable.containsKey(key) == false)
                {
                    // Since the table does not contain the ID yet, then we
                    // need to create a new datagram for this newly received
                    // packet.
                    mdpLayerDatagram = new MdpLayerDatagram(getReferenceId());

                    // Set the source and destination addresses to be used
                    // when constructing a DatagramPacket for writing out to
                    // TXRXSocket.
                    mdpLayerDatagram.setSourceAddress(getSourceAddress());
                    mdpLayerDatagram.setDestinationAddress(getDestinationAddress());

                    // Add it to the cache...
                    receivedDatagramTable.put(key, mdpLayerDatagram);
                }
                else
                {
                    // The datagram is already in the table, therefore get it
                    // from the table.
                    mdpLayerDatagram = (MdpLayerDatagram)receivedDatagramTable.get(key);
                }

                // The packet is added before isCollected is checked, so this packet can be the one
                // that completes the datagram.
                mdpLayerDatagram.addPacket(this);

                // Now that a packet was inserted into the list of received
                // packets for this datagram, check if all other packets for
                // this datagram have been received or not.
                if (mdpLayerDatagram.isCollected() == true)
                {
                    // Retrieve the destination routing port number from the
                    // collected datagram
                    short routingPoint = mdpLayerDatagram.getDestinationRoutingPoint();

                    // Prepare for checking for a corresponding SAP
                    String stringKey = "MDP.map.destination.routing.point.value." + routingPoint;

                    // Use the key (routing point) to retrieve the SAP name
                    String SAPName =
                        MdpLayerSharedData.getService().getProperties().getProperty(stringKey);

                    // Check whether this SAPName exists or not.
                    if (SAPName != null)
                    {
                        // Use the name of the destination SAP as a key to get
                        // its servicePipe
                        ServicePipes servicePipe = (ServicePipes)MdpLayerSharedData
                                .getHigherLayersServicePipesList().get(SAPName);

                        // Deliver this collected datagram to the destination
                        // higher layer.
                        servicePipe.getServiceToServiceFilterOutputStream()
                                .writePacket(mdpLayerDatagram);

                        // The datagram ack is sent only after the datagram has been handed to the
                        // higher layer. It uses this packet's reference id with the addresses
                        // swapped.
                        if (mdpLayerDatagram.isAckRequired() == true)
                        {
                            // If this is a datagram which requires an
                            // acknowledgement then send one...
                            MdpLayerDatagramAcknowledgementPacket mdpLayerDatagramAcknowledgementPacket =
                                new MdpLayerDatagramAcknowledgementPacket();
                            mdpLayerDatagramAcknowledgementPacket.setReferenceId(getReferenceId());
                            mdpLayerDatagramAcknowledgementPacket
                                    .setSourceAddress(getDestinationAddress());
                            mdpLayerDatagramAcknowledgementPacket
                                    .setDestinationAddress(getSourceAddress());
                            mdpLayerReceivedPacketEnvironment.getMdpLayerPacketsOutputStream()
                                    .writePacket(mdpLayerDatagramAcknowledgementPacket);
                        }

                        // Remove the datagram from the received datagram
                        // table, since this datagram's packets were collected
                        // & sent to its higher layer.
                        receivedDatagramTable.remove(key);
                    }
                    else
                    {
                        // The service property looked up is the prefix plus the routing point as a
                        // signed short, for example "MDP.map.destination.routing.point.value.7". A
                        // collected datagram without such a mapping is only logged and stays in
                        // the received table, since it is removed only on delivery; later packets
                        // with the same key are then added to it.
                        StringBuffer logText = new StringBuffer();
                        logText.append("MDP.map.destination.routing.point.value.");
                        logText.append(routingPoint).append(" is missing");
                        MdpLayerLogger.log(logText.toString());

                    }
                }
            }// End of checking the "mdpLayerEnv" as an instanceof of
             // "MdpLayerReceivedPacketEnvironment" class.
            else
            {
                // Log a message indicating that no operation will be
                // performed for this packet, since the environment associated
                // with it is not of a received packet type environment.
                MdpLayerLogger.log(MdpLayerLogger.getResource("EV_WRONG_ENV"));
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
     * @see net.rim.protocol.mdplayer.packet.MdpLayerDataPacket#getHeaderLength()
     */
    public int getHeaderLength()
    {
        return super.getHeaderLength();
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#getPacketSize()
     */
    public int getPacketSize()
    {
        // Size is header plus payload; for example, a 3-byte header and 40 payload bytes give 43.
        return getHeaderLength() + getPayLoad().length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerDataPacket#readFromStream(java.io.InputStream)
     */
    public void readFromStream(InputStream inputStream) throws IOException
    {
        // This is a Subsequent Data packet. Read the entire packet remaining
        // bytes
        // which should not exceed a max size equals MTU - packet length
        int packetSize = getMaxPacketSize() - getHeaderLength();
        byte[] packetBytes = null;

        // The payload is everything left in the stream, capped at the max packet size minus the
        // header length. For example, a max of 100 and a header of 3 give a cap of 97. With 40
        // bytes left the payload is 40 bytes; with 120 left it is 97, and the rest stays unread.
        int available = inputStream.available();
        if (packetSize > available)
        {
            packetBytes = new byte[inputStream.available()];
        }
        else
        {
            packetBytes = new byte[packetSize];
        }
        inputStream.read(packetBytes);
        // Set the payload portion of the packet
        setPayLoad(packetBytes);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.protocol.mdplayer.packet.MdpLayerPacket#writeToStream(java.io.OutputStream)
     */
    public void writeToStream(OutputStream outputStream) throws IOException
    {
        // Write the HEADER portion of the packet
        super.writeToStream(outputStream);
        // Write the PayLoad...
        outputStream.write(getPayLoad());
    }
}
