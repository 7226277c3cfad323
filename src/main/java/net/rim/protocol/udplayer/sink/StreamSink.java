package net.rim.protocol.udplayer.sink;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * The <code>StreamSink</code> is derived from <code>PacketSink</code>. Packets
 * dispatched to it are written to the pipe's output stream.
 */
public class StreamSink extends PacketSink
{
    /** ServiceToServiceFilterOutputStream to write the data to the pipe */  
    private ServiceToServiceFilterOutputStream outputStream;
    
    
    /**
     * Access to the ServiceToServiceFilterOutputStream
     * @return outputStream
     */
    public ServiceToServiceFilterOutputStream getOutputStream()
    {
        // Null until setOutputStream is called. ReceiverThread sets it right after constructing
        // the sink.
        return outputStream;
    }
    
    /**
     * Store the ServiceToServiceFilterOutputStream 
     * @param a_outputStream the ServiceToServiceFilterOutputStream.
     */
    public void setOutputStream( ServiceToServiceFilterOutputStream a_outputStream)
    {
        this.outputStream = a_outputStream;
    }

}
