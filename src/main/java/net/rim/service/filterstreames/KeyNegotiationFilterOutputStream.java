package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.keynego.packet.KeyNegotiationPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.StampGenerator;

/**
 * Output stream that converts key negotiation packets into GME higher layer packets.
 */
public class KeyNegotiationFilterOutputStream
    extends ServiceToServiceFilterOutputStream {

    /**
     * Writes a packet to the service to service pipe for a consumer thread
     * to read. Other errors are reported as an <code>IOException</code>.
     * @param packet The <code>Object</code> packet to write.
     * @throws IOException If the packet can't be written to the pipe for some reason.
     */
    @Override
    public void writePacket(Object packet) throws IOException {

        try {

            // Each packet gets a fresh stamp as its transaction id, not one taken from the key
            // negotiation packet.
            KeyNegotiationPacket pkt = (KeyNegotiationPacket) packet;

            HigherLayerPacket outPacket = new HigherLayerPacket(
                    0, // protocol version
                    new byte[0], // signature
                    pkt.getDeviceId().getBytes(), // destination
                    false, // compressed
                    StampGenerator.getStamp(), // transaction id
                    getSourceServiceId().getBytes(), // trailer
                    pkt.getEncoded()); // payload;
                
            getServiceToServicePipedOutputStream().writeObject(outPacket);

        } catch (Throwable t) {
            // Nothing is written; any other throwable, such as a failed cast, is reported as an
            // IOException.
            if (t instanceof IOException) {
                throw (IOException) t;
            }
            throw new IOException(t);
        }
            
        
    }
}
