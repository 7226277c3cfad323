/*
 * Turns each block of bytes received on a MINA session into a new byte array and hands it down the
 * filter chain, so the code after it sees byte[] messages.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandlernio;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Passes the received bytes on as a byte array.
 *
 */
class ByteArrayDecoder extends ProtocolDecoderAdapter {
    final NioConnectionHandler handler;

    ByteArrayDecoder(NioConnectionHandler handler) {
        this.handler = handler;
    }

    public void decode(IoSession session, ByteBuffer in, ProtocolDecoderOutput out) {
        // Copies every remaining byte, one array per decode call; an empty buffer yields a
        // zero-length array.
        int len = in.remaining();
        byte[] buff = new byte[len];
        in.get(buff);
        out.write(buff);
    }
}
