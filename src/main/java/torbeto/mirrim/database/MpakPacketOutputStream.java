/*
 * Copies an MpakPacket's bytes, flags and sequence into a new xw object and writes that object to
 * the service pipe.
 */
package torbeto.mirrim.database;

import java.io.IOException;

import net.rim.protocol.mpaklayer.xw;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class MpakPacketOutputStream extends ServiceToServiceFilterOutputStream {
    public MpakPacketOutputStream() throws Throwable {
    }

    public void writePacket(Object srcPacketToWrite) throws IOException {
        // An argument that is not an MpakPacket fails here with a ClassCastException, which is not
        // wrapped into an IOException.
        MpakPacket mpakPacket = (MpakPacket) srcPacketToWrite;
        this.pendingPacket = new xw();
        byte[] packetData = mpakPacket.getBytes();
        this.pendingPacket.zv(packetData);
        this.pendingPacket.wv(mpakPacket.getFlags());
        this.pendingPacket.Wv(mpakPacket.getSequence());
        getServiceToServicePipedOutputStream().writeObject(this.pendingPacket);
        // The field is cleared only after a successful write; if writeObject throws, it keeps the
        // unsent object.
        this.pendingPacket = null;
    }

    private xw pendingPacket;
}
