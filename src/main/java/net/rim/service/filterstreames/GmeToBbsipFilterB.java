/*
 * Acts as a pass-through output filter: each write puts the given object into the pipe.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * GME's output to BBSIP: the higher layer packets, passed on as they are (BBSIP's GmeToBBSIPFilterInputStream turns them into BBSIP packets).
 */
public class GmeToBbsipFilterB extends ServiceToServiceFilterOutputStream {

    /**
     * Writes the given packet to the pipe unchanged.
     */
    @Override
    public void writePacket(Object packet) throws IOException {
        // Neither checks nor changes the packet; any IOException from the pipe reaches the caller.
        getServiceToServicePipedOutputStream().writeObject(packet);
    }
}
