/*
 * Turns each outgoing SrphMessage into a new MdpMessage and sends it on the output channel. The
 * id, device id, payload and lower-layer id are kept.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.WriterAdapter;
import net.rim.ippp.gateway.core.protocol.gme.transport.srph.SrphMessage;
import net.rim.ippp.gateway.core.protocol.mdp.MdpMessage;

public class GmeMdpOutAdapter extends WriterAdapter {
    private MdpMessage message;

    public GmeMdpOutAdapter() throws Throwable {}

    @Override
    public void write(Object o) throws IOException {
        message = new MdpMessage();
        // The argument must be an SrphMessage. Any other type, including a plain GmeMessage that
        // is not an SrphMessage, throws ClassCastException.
        SrphMessage srphMessage = (SrphMessage) o;
        message.setId(new Integer(srphMessage.getId()));
        message.setDeviceId(srphMessage.getDeviceId());
        message.setPayload(srphMessage.getPayload());
        message.setLowerLayerId(srphMessage.getLowerLayerId());
        getOutput().send(message);
        // The field holds the message only for the span of one write.
        message = null;
    }
}
