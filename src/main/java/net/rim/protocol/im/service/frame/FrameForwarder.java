/*
 * Hands each finished frame, SOAP or blob, straight to the owning channel's connection with no
 * queueing.
 */
package net.rim.protocol.im.service.frame;

import net.rim.protocol.im.service.header.Pdu;

/*
 * Provides an immediate channel for the delivery of complete frames to
 * downstream layers.
 */
class FrameForwarder implements FrameSink {
    final BindingChannel owner;

    FrameForwarder(BindingChannel owner) {
        this.owner = owner;
    }

    @Override
    public void sendFrame(Pdu frame) {
        owner.getConnection().send(frame);
    }
}
