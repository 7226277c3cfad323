/*
 * MINA decoder that turns each received buffer into one byte array holding all its remaining
 * bytes; NioConnectionHandler.onMessageReceived then writes that array to the device.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandlernio;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

class NioDecoder extends ProtocolDecoderAdapter
{
	
    NioDecoder(NioConnectionHandler owner)
    {
        this.owner = owner;
    }

    public void decode(IoSession session, ByteBuffer in, ProtocolDecoderOutput out)
    {
        // An empty buffer still produces a zero-length array.
        byte bytes[] = new byte[in.remaining()];
        in.get(bytes);
        out.write(bytes);
    }

    final NioConnectionHandler owner;
}
