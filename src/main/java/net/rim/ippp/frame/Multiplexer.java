package net.rim.ippp.frame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Channels are keyed by an Integer channel id. A second channel with the same id replaces the
 * first.
 */
public class Multiplexer implements ChannelReader, ResultCache {

    private long id;
    private ExtensionMap control;
    private Hashtable channels;

    private ByteArrayPool context;

    /**
     * Serves only as the value of getMaximumEntries and setMaximumEntries.
     */
    private int weight;

    /**
     * 
     * @param id The id of the multiplexer.
     * @param context The pool used for the control map and the channels.
     */
    public Multiplexer(long id, final ByteArrayPool context) {
        this.id = id;
        this.context = context;

        control = new ExtensionMap(context);
        channels = new Hashtable();
    }

    public Multiplexer(final ByteArrayPool context) {
        this(-1L, context);
    }

    public void putChannel(final Channel incoming) {
        // A fresh Channel is stored under the copy's id, so the caller's instance is not kept in
        // the table.
        Channel clone = new Channel(context);
        clone.copyFrom(incoming);

        // Add to our list of channels
        channels.put(new Integer(clone.getChannelId()), clone);
    }

    public void writeSlot(final int channelId, final int byteSlot,
                          final byte[] bytes) {
        Integer chId = new Integer(channelId);
        Channel channel = (Channel) channels.get(chId);

        // Check to see if we have this channel in our list
        if (channel == null) {
            // Create a new Channel
            channel = new Channel(channelId, context);
            // store the channel instance in our list
            channels.put(chId, channel);
        }
        // Write the channel data
        channel.put(byteSlot, bytes);
    }

    /**
     * Copies the given extensions into the control map of this multiplexer.
     * 
     * @param extensions The extensions to copy.
     */
    public void setControl(ExtensionMap extensions) {
        control.putAll(extensions);
    }

    public void writeBlob(final int typeType, final byte[] blob) {
        control.put(typeType, blob);
    }

    /**
     * 
     * @param channelId The id of the channel.
     * @return Returns the channel for the given id.
     */
    public Channel getChannel(int channelId) {
        return (Channel) channels.get(new Integer(channelId));
    }

    /**
     * 
     * @param channelId The id of the channel.
     * @param byteSlot The slot within the channel.
     * @return Returns the byte data from the given channel id and byte slot.
     */
    public byte[] getChannelData(final int channelId, final int byteSlot) {
        byte[] result = null;
        Integer chId = new Integer(channelId);
        Channel channel = (Channel) channels.get(chId);
        if (channel != null) {
            result = channel.get(byteSlot);
        }
        return result;
    }

    /**
     * @return the ids of the cached channels in this multiplexer.
     */
    public int[] getChannelIds() {

        // Hashtable enumeration order is unspecified, so the ids come back unsorted.
        int[] ids = new int[channels.size()];
        Enumeration keys = channels.keys();
        int i = 0;
        while (keys.hasMoreElements()) {
            ids[i++] = ((Integer) keys.nextElement()).intValue();
        }
        return ids;
    }

    public int getChannelState(final int channelId) {
        Integer chId = new Integer(channelId);
        Channel channel = (Channel) channels.get(chId);
        if (channel != null) {
            return channel.getState();
        }
        // -1 marks an unknown channel, distinct from the states 0..2.
        return -1;
    }

    public ExtensionMap getControl() {
        // Returns the live map, so changes by the caller affect what write sends.
        return control;
    }

    public byte[] getControlData(final int controlId) {
        return control.get(controlId);
    }

    /**
     * @return Returns the id.
     */
    public long getId() {
        return this.id;
    }

    /**
     * Write a Multiplexer instance to a DataOutputStream. 
     * 
     * @param dout The stream to write to.
     * @throws IOException
     */
    public void write(DataOutputStream dout) throws IOException {
        // Layout: an 8-byte id, the control map, a 1-byte channel count, then each channel. Only
        // up to 255 channels round-trip, since 256 would be counted as 0 while all of them are
        // still written.
        if (dout == null) {
            throw new IllegalArgumentException();
        }
        // Write the id
        dout.writeLong(id);
        // write the current control information
        control.write(dout);
        // Write the byte used to hold the channel count
        dout.writeByte((byte) channels.size());

        // loop each channel and write it's contents
        Enumeration e = channels.elements();
        // Order follows the Hashtable. Readers need no particular order because each channel
        // carries its own id.
        while (e.hasMoreElements()) {
            Channel channel = (Channel) e.nextElement();
            channel.write(dout);
        }
    }

    public void setStatus(final int channelId, final int state) {
        Integer chId = new Integer(channelId);
        Channel channel = (Channel) channels.get(chId);
        if (channel == null) {
            // Create a new Channel
            channel = new Channel(channelId, context);
            // store the channel instance in our list
            channels.put(chId, channel);
        }
        channel.setState(state);
    }

    public void read(DataInputStream din) throws IOException {
        if (din == null) {
            throw new IllegalArgumentException();
        }

        // Read the id
        id = din.readLong();
        // read the current control information
        control.read(din);

        // Read the number of channels to come
        int extra = din.readByte() & 0xff;

        // Loop until we use up data
        while (extra-- > 0) {
            // The -1 id set here is overwritten by channel.read.
            Channel channel = new Channel(context);
            channel.read(din);

            // Add to our list of channels
            putChannel(channel);
        }
    }

    public int getMaximumEntries() {
        return weight;
    }

    public void setMaximumEntries(int weight) {
        this.weight = weight;
    }

}
