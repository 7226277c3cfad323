/*
 * Converts each outgoing GmeMessage into a new IpppMessage and sends it on. The lower-layer id,
 * payload, push-back flag and device id are carried over.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.WriterAdapter;
import net.rim.ippp.gateway.core.protocol.gme.GmeMessage;
import net.rim.ippp.gateway.core.protocol.ippp.IpppMessage;

public class GmeIpppOutAdapter extends WriterAdapter {
    private IpppMessage message;

    public GmeIpppOutAdapter() throws Throwable {}

    @Override
    public void write(Object o) throws IOException {
        this.message = new IpppMessage();
        GmeMessage gmeMessage = (GmeMessage) o;
        this.message.setLowerLayerId(gmeMessage.getLowerLayerId());
        // The device id bytes become a String using the platform default charset, because
        // setDeviceId takes text.
        String deviceId = new String(gmeMessage.getDeviceId());
        this.message.setPayload(gmeMessage.getPayload());
        this.message.setDeviceId(deviceId);
        this.message.setUsePushBack(gmeMessage.getUsePushBack());
        getOutput().send(this.message);
        // Clearing the field leaves no message referenced between writes.
        this.message = null;
    }
}
