package net.rim.ippp.frame;

/**
 * Read access to a multiplexer's cached control and channel data, as implemented by Multiplexer.
 */
public interface ChannelReader {

    public byte[] getControlData(int controlId);

    /**
     * @return the ids of the cached channels in a multiplexer.
     */
    public int[] getChannelIds();

    /**
     * 
     * @param channelId The id of the channel.
     * @param byteSlot The slot within the channel.
     * @return Returns the byte data from the given channel id and byte slot.
     */
    public byte[] getChannelData(int channelId, int byteSlot);

}
