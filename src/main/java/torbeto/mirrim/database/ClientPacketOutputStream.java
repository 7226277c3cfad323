/*
 * Copies an MpakPacket's payload, header and trailer into a new wyzzw object, then hands that
 * object to the piped service-to-service stream as one write.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.gpaklayer.wyzzw;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class ClientPacketOutputStream extends ServiceToServiceFilterOutputStream
{
    private wyzzw buffers;
    
    public ClientPacketOutputStream() throws Throwable {
    }
    
    /**
     * The argument must be an MpakPacket, or the cast throws ClassCastException. Each call makes a
     * fresh wyzzw and clears the field once it is written.
     */
    public void writePacket(final Object o) throws IOException {
        final MpakPacket mpakPacket = (MpakPacket)o;
        this.buffers = new wyzzw();
        this.buffers.yxVz(mpakPacket.getPayload());
        this.buffers.vxVz(mpakPacket.getHeader());
        this.buffers.VxVz(mpakPacket.getTrailer());
        this.getServiceToServicePipedOutputStream().writeObject(this.buffers);
        this.buffers = null;
    }
}
