/*
 * Has the same shape as StreamPairOne: it extends PacketDispatchTarget with two output stream
 * slots, each reached through its own getter and setter.
 */
package net.rim.protocol.gpaklayer.streams;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Class to store two streams.
 */
public class StreamPairTwo extends PacketDispatchTarget
{
    /**
     * Neither slot is initialised or validated, so either getter can return null, and a later
     * setter call simply replaces the stored reference.
     */
    private ServiceToServiceFilterOutputStream secondStream;
    private ServiceToServiceFilterOutputStream firstStream;

    public ServiceToServiceFilterOutputStream getSecondStream()
    {
        return secondStream;
    }

    public ServiceToServiceFilterOutputStream getFirstStream()
    {
        return firstStream;
    }

    public void setSecondStream( ServiceToServiceFilterOutputStream second )
    {
        secondStream = second;
    }

    public void setFirstStream( ServiceToServiceFilterOutputStream first )
    {
        firstStream = first;
    }
}
