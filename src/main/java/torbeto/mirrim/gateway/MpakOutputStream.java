package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.protocol.mpaklayer.MpakWrapper;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * MPAK outputstreams.
 * 
 */
public class MpakOutputStream extends ServiceToServiceFilterOutputStream
{	
    private MpakWrapper wrapper;
    
    public MpakOutputStream() throws Throwable
    {
    }
    
    /**
     * Base class method implementation.
     * 
     * @param packet
     *            The object (MessageBase) to wrap for the MPAK layer.
     * @throws IOException
     *             Throws an IO Exception
     */
    public void writePacket(Object packet) throws IOException
    {
        MessageBase messageBase = (MessageBase) packet;//$JL-EXC$
       
        wrapper = new MpakWrapper();
        
        byte[] data = messageBase.getData();
        wrapper.setData(data);
        wrapper.setAddress(messageBase.getAddress());
        wrapper.setTag(messageBase.getTag());
        getServiceToServicePipedOutputStream().writeObject(wrapper);
        wrapper = null; // no longer required
    }
}
