/*
 * Message that hands packet handlers the output channel their replies, such as acks, are written
 * to.
 */
package net.rim.ippp.a.b.g.z.envelope;

import net.rim.ippp.bridge.ServiceOutputFilter;

public class RoutingMessage extends Message {
    private ServiceOutputFilter channel;

    public ServiceOutputFilter getChannel() {
		return channel;
	}

    public void setChannel(ServiceOutputFilter originator) {
        this.channel = originator;
    }

}
