/*
 * Input filter whose read() takes the next object from the pipe and returns it cast to a CMIME
 * layer packet.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.protocol.cmimelayer.CmimeLayerPacket;

public class CmimePacketReader extends ServiceInputFilter {

    private CmimeLayerPacket packet;

    public CmimePacketReader() throws Throwable {
    }

    @Override
    public Object read() throws IOException {
        // A non-packet object from the pipe makes this cast throw ClassCastException, not
        // IOException.
        return ((CmimeLayerPacket) getPipe().receive());
    }
}
