/*
 * Control packet with type byte 7 whose handling and reading do nothing. handle has no effect,
 * readFromStream consumes no bytes, and writeToStream emits only the three-byte control header.
 */
package net.rim.protocol.mdplayer.packets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.context.Environment;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * ControlPagerInfoResponse
 */
public class ControlPagerInfoResponse extends ControlPacket {

    /**
     * Pager Name
     */
    private String pagerName;

    /**
     * Address of pager
     */
    private String pagerAddress;

    /**
     * Status of pager
     */
    private String pagerStatus;

    /**
     * Information on pager
     */
    private String pagerInfo;

    /**
     * pager version
     */
    private String pagerVersion;

    /**
     * model of pager
     */
    private String pagerModel;

    /**
     * Constructor
     */
    public ControlPagerInfoResponse() {
        super();
        // Stream index 7 matches this class's registry entry in ControlPacket.createPacket and is
        // written as the third header byte.
        this.setStreamIndex((byte) 7);
    }

    /**
     * This will add packet specific attributes to the Pane Log Attribute.
     *
     * @param attributes - attributes class to be used for logging
     */
    @Override
    public void appendLogAttributes(final PaneLogAttribute attributes) {
        attributes.appendPair(LogKeys.typeKey, "ControlPagerInfoResponse");
        attributes.appendInt(LogKeys.referenceIdKey, this.getReferenceId());
        attributes.appendBoolean(LogKeys.moreFlagKey, this.isResponseRequired());
        // The route index is logged under the sequence-number key and the last-packet flag under
        // the ack-required key.
        attributes.appendInt(LogKeys.sequenceNumberKey, this.getRouteIndex());
        attributes.appendBoolean(LogKeys.ackRequiredKey, this.isLastPacket());
        attributes.appendInt(LogKeys.streamIndexKey, this.getStreamIndex());
    }

    /**
     * Executes the commands or return values of the packet
     *
     * @param environment The environment in which this Packet executes
     */
    @Override
    public void handle(final Environment environment) {
    }

    /**
     * returns the size of the packet in memory - bytes
     *
     * @return the length of message in bytes
     */
    @Override
    public int getTotalLength() {
        // Always 0; the packet's bytes on the wire are just the header written by writeToStream.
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
        // Writes only the reference-id, route-index and stream-index header from ControlPacket, so
        // the output is always three bytes.
        super.writeToStream(os);
    }

}
