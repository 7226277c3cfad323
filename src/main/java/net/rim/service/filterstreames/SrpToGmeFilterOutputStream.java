package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.LowerLayerPacket;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Output stream that converts SRP packets into GME lower layer packets.
 */
public class SrpToGmeFilterOutputStream
    extends ServiceToServiceFilterOutputStream {
        
    /**
     * Writes a packet to the service to service pipe for a consumer thread
     * to read.
     * @param packet The <code>Object</code> packet to write.
     */
    @Override
    public void writePacket(Object packet) throws IOException {
    
        
        // Any failure, such as a bad cast or a missing element, is rethrown as an IOException with
        // only its toString text.
        try {
            SrpPacket pkt = (SrpPacket) packet;
            LowerLayerPacket lowerLayerInput = new LowerLayerPacket();
            
            // Tags 0x05 and 0x08 take their data from element 2. Tags 0x09 and 0x19 take it from
            // element 1, and only when the data length is nonzero. Any other tag leaves no
            // payload.
            if ((pkt.getCommand().getTag() == 0x05) || 
                (pkt.getCommand().getTag() == 0x08)) {
                lowerLayerInput.setPayload(pkt.getElement(2).getData());
            } else if ((pkt.getCommand().getTag() == 0x09) ||
                 (pkt.getCommand().getTag() == 0x19)) {
                // For 0x09 and 0x19 the command tag itself is stored as the header length.
                lowerLayerInput.setHeaderLength(pkt.getCommand().getTag());
                if (pkt.getDataLength() != 0)
                 lowerLayerInput.setPayload(pkt.getElement(1).getData());
            }                                                            
            lowerLayerInput.setLowerLayerId(pkt.getDescription());
            getServiceToServicePipedOutputStream().writeObject(lowerLayerInput);
            
        } catch (Throwable t) {
            throw new IOException(t.toString());
        }
        
        
    }
}
