package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mdplayer.PacketData;
import net.rim.protocol.mpaklayer.packet.Packet;
import net.rim.service.ServiceToServiceFilterOutputStream;

/** 
     * Output stream that converts MPAK packets into MDP packet data.
     */
    public class MpakToMdpFilterOutputStream extends ServiceToServiceFilterOutputStream {

        /**
         * Write an object to the service to service pipe, which is then
         * consumed on the other thread on the from service.
         * @param packet The <code> Object</code> to be written to the pipe.
         * @throws IOException if packet can't be written to pipe.
         */
        @Override
        public void writePacket(Object packet) throws IOException {
            PacketData outPacket = new PacketData();
            Packet mpaketStreamFrameFooter = (Packet) packet;
            
            // Widen the 3-byte addresses to 4 bytes with a leading zero.
            byte[] oldSig = mpaketStreamFrameFooter.getSender().asByteArray();
            // Java zero-fills the new array, so {0x12, 0x34, 0x56} becomes {0x00, 0x12, 0x34,
            // 0x56}. Fewer than 3 bytes throw ArrayIndexOutOfBoundsException; bytes past the third
            // are dropped.
            byte[] newSig = new byte[4];
            
            for (int i = 0; i < 3; i++ ) {
                newSig[i + 1]= oldSig[i];
            }
            
            outPacket.setSignature(newSig);
            
            byte[] oldDest = mpaketStreamFrameFooter.getReceiver().asByteArray();
            byte[] newDest = new byte[4];
            
            for (int i = 0; i < 3; i++ ) {
                newDest[i + 1]= oldDest[i];
            }
            
            outPacket.setPayload(newDest);
            // Same layout as GpakFilterOutputStream: sender in signature, receiver in payload,
            // body in session key.
            outPacket.setSessionKey(mpaketStreamFrameFooter.getBody().toByteArray());
            
            getServiceToServicePipedOutputStream().writeObject(outPacket);
        }
    }
