/*
 * Reads the next object from the input channel and keeps it in a field. It returns the object
 * unchanged, cast to GmeEnvelope.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.ReaderAdapter;
import net.rim.ippp.gateway.core.protocol.gme.GmeEnvelope;

public class GmeMdpInAdapter extends ReaderAdapter {
    private GmeEnvelope envelope;

    public GmeMdpInAdapter() throws Throwable {}

    @Override
    public Object read() throws IOException {
        // An object of any other type makes the cast throw ClassCastException.
        envelope = (GmeEnvelope) getInput().readObject();
        return envelope;
    }
}
