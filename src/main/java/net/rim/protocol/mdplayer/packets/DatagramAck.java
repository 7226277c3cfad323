package net.rim.protocol.mdplayer.packets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.protocol.mdplayer.MdpState;
import net.rim.protocol.mdplayer.context.Environment;
import net.rim.protocol.mdplayer.context.StreamHolder;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServicePipedOutputStream;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Datagram acknowledgement - reports the datagram status to the associated
 * higher layer and begins sending the next queued datagram for the address
 */
public class DatagramAck extends net.rim.protocol.mdplayer.packets.SequencedPacket {

    /**
     * This will add packet specific attributes to the Pane Log Attribute.
     *
     * @param attributes - attributes class to be used for logging
     */
    @Override
    public void appendLogAttributes(final PaneLogAttribute attributes) {
        attributes.appendPair(LogKeys.typeKey, "DatagramAck");
        attributes.appendInt(LogKeys.referenceIdKey, this.getReferenceId());
        attributes.appendBoolean(LogKeys.moreFlagKey, this.isMoreFlag());
    }

    /**
     * Executes the commands or return values of the packet
     *
     * @param environment The environment in which this packet executes
     */
    @Override
    public void handle(final Environment environment) {
        try {
            if (environment instanceof StreamHolder) {
                String destinationAddress = HexFormatter.format(this.getSourceAddress()).toString();
                String key = destinationAddress + this.getReferenceId();
                Hashtable t = MdpState.getRoutingTable();

                Datagram datagramRef = (Datagram) t.get(key);

                if (datagramRef != null) {
                    datagramRef.setExpired(true);
                    int tempAmount = datagramRef.getDeclaredLength();
                    short s = datagramRef.getSessionId();
                    String r = MdpState.getService().getProperties().getProperty("MDP.associate.routing.point.value." + s);

                    if (r != null) {
                        ServicePipes servicePipes = (ServicePipes) MdpState.getHigherLayerPipes().get(r);
                        ServiceToServicePipedOutputStream out = servicePipes.getVirtualPipeEnd("DatagramStatus").getServiceToServicePipedOutputStream();
                        out.writeObject(new Integer(tempAmount));
                        out.writeObject(new Byte((byte) 1));

                        if (t.containsKey(key)) {
                            t.remove(key);
                        }
                        MdpState.getDatagramHandler().send(destinationAddress);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append("MDP.associate.routing.point.value.").append(s).append(" is missing");
                        ProtocolLog.log(builder.toString());
                    }
                } else {
                    ProtocolLog.log(ProtocolLog.getResource("EV_ACK_NON_EXISTING_DATAGRAM"));
                }

            } else {
                ProtocolLog.log(ProtocolLog.getResource("EV_WRONG_ENV_TO_EXECUTE_ON"));
            }
        } catch (Throwable throwable) {
            ProtocolLog.logStackTraceOfThrowable(throwable);
        }
    }

    /**
     * Gets the length of the message
     *
     * @return the length of the message
     */
    @Override
    public int getTotalLength() {
        return 0;
    }

    /**
     * Reads the contents of the message from the InputStream dis
     *
     * @param is The InputStream to retrieve the contents
     */
    @Override
    public void readFromStream(final InputStream is) {
    }

    /**
     * Writes the contents of this message to the OutputStream os
     *
     * @param os The OutputStream used to store the contents of this message
     * @throws IOException if failure occurs during input/output of the message
     */
    @Override
    public void writeToStream(final OutputStream os) throws IOException {
        super.writeToStream(os);
    }

}
