package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mpaklayer.FrameFooter;
import net.rim.protocol.mpaklayer.packet.Packet;
import net.rim.service.ServiceToServiceFilterInputStream;

/** 
     * Input stream that converts frame footers into MPAK packets.
     */
    public class MpakPacketFilterInputStreamAlt extends ServiceToServiceFilterInputStream {

        /** 
         * Read the packet read from the service to service pipe.
         * @return The <code>Object</code> returned reading from the pipe.
         * @throws IOException If the packet can't be read for some reason.
         */
        @Override
        public Object readPacket() throws IOException {
            FrameFooter message = (FrameFooter) getServiceToServicePipedInputStream().readObject();
            
            // The footer bytes are parsed as a complete MPAK packet, as in
            // MpakPacketFilterInputStream.
            Packet mfa = Packet.fromBytes(message.getFooter());
            return mfa;
        }
    }
