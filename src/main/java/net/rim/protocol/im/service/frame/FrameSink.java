/*
 * Declares the point where complete frames, each a Pdu, are handed down for delivery.
 */
package net.rim.protocol.im.service.frame;

import net.rim.protocol.im.service.header.Pdu;

/**
 * Takes complete frames for delivery to the layer below.
 */
interface FrameSink {
    void sendFrame(Pdu frame);
}
