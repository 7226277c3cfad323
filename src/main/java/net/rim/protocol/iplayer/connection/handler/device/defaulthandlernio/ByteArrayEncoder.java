/*
 * Wraps outgoing byte arrays in MINA buffers for writing; any message that is not a byte[] fails
 * the cast with ClassCastException.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandlernio;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

class ByteArrayEncoder extends ProtocolEncoderAdapter {
    final NioConnectionHandler handler; 
    ByteArrayEncoder(NioConnectionHandler handler) {
        this.handler = handler;
    }
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
        byte [] byteData = (byte[])message;
        // Zero-length arrays are dropped, so nothing is written for them.
        if (byteData.length > 0) {
            out.write(ByteBuffer.wrap(byteData));
        }
    }
}
