/*
 * Reads the next object from the input channel and returns it cast to GmeMessage. Any other type
 * throws ClassCastException.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.ReaderAdapter;
import net.rim.ippp.gateway.core.protocol.gme.GmeMessage;

public class GmeYhoInAdapter extends ReaderAdapter {
    @Override
    public Object read() throws IOException {
        new GmeMessage();
        return (GmeMessage) getInput().readObject();
    }
}
