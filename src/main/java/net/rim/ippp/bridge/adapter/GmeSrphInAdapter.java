/*
 * Reads the next object from the input channel and returns it. The cast checks that it is an
 * SrphMessage.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.ReaderAdapter;
import net.rim.ippp.gateway.core.protocol.gme.transport.srph.SrphMessage;

public class GmeSrphInAdapter extends ReaderAdapter {
    @Override
    public Object read() throws IOException {
        return (SrphMessage) getInput().readObject();
    }
}
