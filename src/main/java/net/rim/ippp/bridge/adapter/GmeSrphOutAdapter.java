/*
 * Wraps each outgoing GmeMessage in a GmeSrphMessage built from it and sends that on. Any argument
 * that is not a GmeMessage throws ClassCastException.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.WriterAdapter;
import net.rim.ippp.gateway.core.protocol.gme.GmeMessage;
import net.rim.ippp.gateway.core.protocol.gme.transport.srph.GmeSrphMessage;

public class GmeSrphOutAdapter extends WriterAdapter {
    @Override
    public void write(Object o) throws IOException {
        GmeMessage message = (GmeMessage) o;
        getOutput().send(new GmeSrphMessage(message));
    }
}
