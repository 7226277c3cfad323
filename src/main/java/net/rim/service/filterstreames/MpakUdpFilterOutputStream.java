package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mpaklayer.packet.Packet;
import net.rim.protocol.udplayer.NamedPayload;
import net.rim.service.ServiceToServiceFilterOutputStream;

/** 
     * Output stream that converts MPAK packets into UDP named payloads.
     */
    public class MpakUdpFilterOutputStream extends ServiceToServiceFilterOutputStream {

        /**
         * Write an object to the service to service pipe, which is then
         * consumed on the other thread on the from service.
         * @param packet The <code> Object</code> to be written to the pipe.
         * @throws IOException if packet can't be written to pipe.
         */
        @Override
        public void writePacket(Object packet) throws IOException {
            // The whole serialized MPAK packet becomes the UDP data; no name is set on the named
            // payload.
            Packet packetFooter = (Packet) packet;
            
            NamedPayload namedPayload = new NamedPayload();
            namedPayload.setPayload(packetFooter.asByteArray());
            
            getServiceToServicePipedOutputStream().writeObject(namedPayload);
        }
    }
