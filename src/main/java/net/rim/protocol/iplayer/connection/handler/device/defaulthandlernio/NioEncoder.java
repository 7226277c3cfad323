/*
 * MINA encoder that wraps each outgoing message, which must be a byte array, in a MINA ByteBuffer
 * for writing to the session.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandlernio;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

class NioEncoder extends ProtocolEncoderAdapter
{

    NioEncoder(NioConnectionHandler owner)
    {
        this.owner = owner;
    }

    public void encode(IoSession session, Object message, ProtocolEncoderOutput out)
    {
        byte bytes[] = (byte[])message;
        // Zero-length arrays are dropped, so nothing is written for them.
        if(bytes.length > 0)
            out.write(ByteBuffer.wrap(bytes));
    }

    final NioConnectionHandler owner;
}
