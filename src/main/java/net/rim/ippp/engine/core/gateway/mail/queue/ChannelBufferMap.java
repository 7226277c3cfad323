package net.rim.ippp.engine.core.gateway.mail.queue;

import java.util.HashMap;

import net.rim.ippp.mail.cmime.CmimeMessageParser;
import net.rim.protocol.cmimelayer.CmimePacket;

/**
 * Class used as map of 256 slot ring buffers for messages originating from devices
 */
public class ChannelBufferMap {
    private HashMap buffers;

    /**
     * basic constructor
     */
    public ChannelBufferMap() {
        this.initMap();
    }

    /**
     * create a new buffer for a key
     *
     * @param key
     */
    private void createBuffer(Object key) {
        RingBuffer ring = new RingBuffer();
        buffers.put(key, ring);
    }

    /**
     * remove a particular key and its ring
     *
     * @param key
     */
    public void removeKey(Object key) {
        // A null or unknown key is ignored.
        if (key != null && hasKey(key)) {
            buffers.remove(key);
        }
    }

    /**
     * initialise this map
     */
    private void initMap() {
        buffers = new HashMap();
    }

    /**
     * test whether a key exists already
     *
     * @param key
     * @return true if it exists false otherwise
     */
    private boolean hasKey(Object key) {
        return buffers.containsKey(key);
    }

    /**
     * dispatch a new message
     *
     * @param key
     * @param ringId
     * @param value
     */
    public void dispatch(Object key, int ringId, Object value) {
        // A null key or value is ignored and creates no ring.
        if (key != null && value != null) {
            RingBuffer ring = null;
            if (!hasKey(key)) {
                // Rings are created on the first message for a key. size() grows by one per new
                // key and shrinks only through removeKey.
                createBuffer(key);
            }
            if ((RingBuffer) buffers.get(key) != null) {
                ring = (RingBuffer) buffers.get(key);
                ring.add(value);
                // The value just added sits at the head, so poll returns it at once. It is
                // processed on the caller's thread.
                if ((value = ring.poll()) != null) {
                    new CmimeMessageParser(((CmimePacket) value).toByteArray()).processCommand();
                }
            }
        }
    }

    /**
     * Get the size of this map
     *
     * @return int the size
     */
    public int size() {
        return buffers.size();
    }
}
