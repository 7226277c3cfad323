package net.rim.protocol.mdplayer.packets;

/**
 * The Addressable interface is implemented by those packets that have a reference
 * id associated with the datagram they are addressed to.
 */
public interface Addressable
{
    /**
     * Returns the datagram assigned to this packet.
     * @return Datagram assigned to this packet.
     */
    public Datagram getRoutingEntry();

    /**
     * Returns the 8-bit reference id value.
     * @return The reference id of the associated datagram.
     */
    public byte getReferenceId();

    /**
     * Returns true if the packet has been marked as dropped.
     * @return True if the packet has been identified as dropped.
     */
    public boolean isDropped();

    /**
     * Marks the packet as dropped or not.
     * @param dropped True if the packet has been discarded.
     */
    public void setDropped(boolean dropped);

    /**
     * Assigns the datagram this packet belongs to.
     * @param datagram Datagram to be assigned.
     */
    public void setRoutingEntry(Datagram datagram);

    /**
     * Sets an 8-bit reference id value to be assigned to this packet.
     * @param id The reference id of the associated datagram.
     */
    public void setReferenceId(byte id);
}
