package net.rim.protocol.mdplayer.packets;

import net.rim.protocol.mdplayer.context.Environment;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Packet Acknowledge for control packets; the sequence number is fixed at 0x7F.
 */
public class ControlPacketAck extends PacketAck {

    /**
     * Constructor
     */
    public ControlPacketAck() {
        super();
        super.setSequenceNumber((byte) 0x7F);
    }

    /**
     * This will add packet specific attributes to the Pane Log Attribute.
     *
     * @param attributes - attributes class to be used for logging
     */
    @Override
    public void appendLogAttributes(final PaneLogAttribute attributes) {
        attributes.appendPair(LogKeys.typeKey, "ControlPacketAck");
        attributes.appendInt(LogKeys.referenceIdKey, this.getReferenceId());
        attributes.appendBoolean(LogKeys.moreFlagKey, this.isMoreFlag());
        attributes.appendInt(LogKeys.sequenceNumberKey, this.getSequenceNumber());
    }

    /**
     * Executes the commands or return values of the packet
     *
     * @param environment the environment in which this packet executes
     */
    @Override
    public void handle(final Environment environment) {
    }

    /**
     * Returns the length of the message
     *
     * @return the length of the message
     */
    @Override
    public int getTotalLength() {
        return 0;
    }

    /**
     * Acknowledges the given sequence number; does nothing for control packets.
     *
     * @param sequenceNumber The sequence number
     */
    public void acknowledge(final Byte sequenceNumber) {
    }
}
