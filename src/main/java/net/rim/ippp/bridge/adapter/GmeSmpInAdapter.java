/*
 * Reads the next object from the input channel, cast to GmeMessage, and returns it.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.ReaderAdapter;
import net.rim.ippp.gateway.core.protocol.gme.GmeMessage;

public class GmeSmpInAdapter extends ReaderAdapter {
    /**
     * This public field holds the last message read. Each read overwrites it, and it is never
     * cleared.
     */
    public GmeMessage message;

    public GmeSmpInAdapter() throws Throwable {}

    @Override
    public Object read() throws IOException {
        message = (GmeMessage) getInput().readObject();
        return message;
    }
}
