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
import net.rim.service.ServiceToServicePipedOutputStream;
import net.rim.utility.formatting.FormatByteArray;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * MdpLayerDatagramAcknowledgementPacket is a class of type MdpLayerPacket. It
 * represents the Datagram Acknowledgment Packet on the MDP Layer.
 */
public class MdpLayerDatagramAcknowledgementPacket extends MdpLayerAcknowledgementPacket {
    /**
     * {@inheritDoc}
     */
    public void appendLogAttributes(PaneLogAttribute entry) {
        entry.append(MdpLayerLogConstants.Attribute_TYPE, "DatagramAck");
        entry.append(MdpLayerLogConstants.Attribute_REFERENCEID, getReferenceId());
        entry.append(MdpLayerLogConstants.Attribute_MOREFLAG, isMoreData());
    }

    /**
     * Executes the methods needed when a MdpLayerDatagramAcknowledgementPacket
     * is reached on the MDP Layer.
     * 
     * @param environment the MdpLayerEnvironment.
     */
    public void execute(MdpLayerEnvironment environment) {
        // Every failure is logged here, so execute never throws to its caller.
        try {
            // check if the environment is of type
            // MdpLayerReceivedPacketEnvironment.
            if (environment instanceof MdpLayerReceivedPacketEnvironment) {
                try {
                    String sourceAddress = FormatByteArray.toDotedString(getSourceAddress()).toString();
                    // The key is the source address string, a colon and the decimal reference ID.
                    // For an ack the source is the peer the datagram went to, so the sent datagram
                    // must be stored under that peer's address and its reference ID.
                    String key = sourceAddress + ":" + getReferenceId();
                    // look up the datagram in the sent datagram table.
                    Hashtable table = MdpLayerSharedData.getSentDatagramTable();

                    MdpLayerDatagram datagram = (MdpLayerDatagram) table.get(key);

                    if (datagram != null) {
                        // The datagram stays marked acknowledged even if reporting the status
                        // below fails.
                        datagram.setAcknowlaged(true);
                        int firstID = datagram.getDatagramId();
                        short rp = datagram.getSourceRoutingPoint();

                        try {
                            // The higher-layer protocol is chosen by the datagram's source routing
                            // point.
                            String protocol = MdpLayerSharedData.getService().getProperties().getProperty(
                                    "MDP.associate.routing.point.value." + rp);

                            if (protocol != null) {
                                ServicePipes servicePipes = (ServicePipes) MdpLayerSharedData.getHigherLayersServicePipesList().get(protocol);

                                ServiceToServicePipedOutputStream outputStream = servicePipes.getVirtualPipeEnd(
                                        "DatagramStatus").getServiceToServicePipedOutputStream();

                                // The reader expects two objects in this order: the datagram ID as
                                // an Integer, then a status byte.
                                outputStream.writeObject(new Integer(firstID));

                                // 1 success
                                outputStream.writeObject(new Byte((byte) 1));

                                // remove from the sent datagram table.
                                if (table.containsKey(key)) {
                                    // The entry is removed only after the status is written. If
                                    // writing throws, or no protocol is mapped, it stays in the
                                    // table.
                                    table.remove(key);
                                }

                                MdpLayerSharedData.getMdpLayerSendingQueueManager().send(sourceAddress);

                            } else {
                                StringBuffer messageTxtB = new StringBuffer();
                                messageTxtB.append("MDP.associate.routing.point.value.").append(rp).append(" is missing");
                                MdpLayerLogger.log(messageTxtB.toString());
                            }
                        } catch (Throwable th) {
                            MdpLayerLogger.logStackTraceOfThrowable(th);
                        }
                    } else {
                        MdpLayerLogger.log(MdpLayerLogger.getResource("EV_ACK_NON_EXISTING_DATAGRAM"));
                    }
                } catch (Throwable th) {
                    MdpLayerLogger.logStackTraceOfThrowable(th);
                }
            } else {
                MdpLayerLogger.log(MdpLayerLogger.getResource("EV_WRONG_ENV_TO_EXECUTE_ON"));
            }
        } catch (Throwable th) {
            MdpLayerLogger.logStackTraceOfThrowable(th);
        }
    }

    /**
     * Get the packet size.
     * 
     * @return the size of the packet
     */
    public int getPacketSize() {
        return 0;
    }

    public void readFromStream(InputStream stream) throws IOException {
    }

    /**
     * Write the packet to a stream.
     * 
     * @param stream the stream to write to.
     * @exception IOException thrown if there is a problem processing the
     * containing data.
     */
    public void writeToStream(OutputStream stream) throws IOException {
        super.writeToStream(stream);
    }
}
