/*
 * Control packet with type byte 6 that carries only the three-byte header. Handling it in a
 * StreamHolder environment sends a ControlPacketAck back when the last-packet flag is set and does
 * nothing else. Any other environment is just logged.
 */
package net.rim.protocol.mdplayer.packets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.context.Environment;
import net.rim.protocol.mdplayer.context.StreamHolder;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * ControlPagerInfoRequest
 */
public class ControlPagerInfoRequest extends ControlPacket {

    /**
     * Constructor
     */
    public ControlPagerInfoRequest() {
        super();
        // Stream index 6 matches this class's entry in the ControlPacket.createPacket registry and
        // becomes the third header byte.
        this.setStreamIndex((byte) 6);
    }

    /**
     * This will add packet specific attributes to the Pane Log Attribute.
     *
     * @param attributes - attributes class to be used for logging
     */
    @Override
    public void appendLogAttributes(final PaneLogAttribute attributes) {
        attributes.appendPair(LogKeys.typeKey, "ControlPagerInfoRequest");
        attributes.appendInt(LogKeys.referenceIdKey, this.getReferenceId());
        attributes.appendBoolean(LogKeys.moreFlagKey, this.isResponseRequired());
        // The route index is logged under the sequence-number key and the last-packet flag under
        // the ack-required key, as in the other control packets.
        attributes.appendInt(LogKeys.sequenceNumberKey, this.getRouteIndex());
        attributes.appendBoolean(LogKeys.ackRequiredKey, this.isLastPacket());
        attributes.appendInt(LogKeys.streamIndexKey, this.getStreamIndex());
    }

    /**
     * Executes the commands or return values of the packet
     *
     * @param environment The environment in which this packet executes
     */
    @Override
    public void handle(final Environment environment) {
        try {
            // The type check sits inside the try, so a failure anywhere, including while writing
            // the ack, is only logged and never reaches the caller.
            if (environment instanceof StreamHolder) {
                StreamHolder c = (StreamHolder) environment;
                if (this.isLastPacket()) {
                    // The ack reuses the reference id and swaps source and destination addresses,
                    // so it is addressed to the packet's sender.
                    ControlPacketAck packet = new ControlPacketAck();

                    packet.setReferenceId(this.getReferenceId());
                    packet.setSourceAddress(this.getDestinationAddress());
                    packet.setDestinationAddress(this.getSourceAddress());
                    c.getOutputStream().writePacket(packet);
                }
            } else {
                ProtocolLog.log(ProtocolLog.getResource("EV_WRONG_ENV"));
            }
        } catch (Throwable e) {
            ProtocolLog.logStackTraceOfThrowable(e);
        }
    }

    /**
     * returns the length of the message
     *
     * @return the length of the message
     */
    @Override
    public int getTotalLength() {
        // Always 0 here; readFromStream reads nothing and writeToStream writes only the header.
        return 0;
    }

    /**
     * reads the contents of the message from the InputStream dis
     *
     * @param is The InputStream to retrieve the contents
     */
    @Override
    public void readFromStream(final InputStream is) {
    }

    /**
     * writes the contents of this message to the OutputStream os
     *
     * @param os The OutputStream used to store the contents of this message
     * @throws IOException if failure occurs during input/output of the message
     */
    @Override
    public void writeToStream(final OutputStream os) throws IOException {
        super.writeToStream(os);
    }

}
