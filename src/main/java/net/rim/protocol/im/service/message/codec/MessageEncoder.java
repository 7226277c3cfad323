package net.rim.protocol.im.service.message.codec;

import java.io.IOException;
import java.nio.ByteOrder;

import net.rim.protocol.im.service.message.WritableMessage;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer3.ByteBuffers;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * An implementation of <code>ProtocolEncoderAdapter</code> that will encode
 * <code>WritableMessage</code>s.
 */
class MessageEncoder extends ProtocolEncoderAdapter
{
	private static final int INITIAL_BUFFER_SIZE = 256;

	private static final boolean DEBUG_OUTPUT = false;

	private static final boolean TRACE_OUTPUT = false;

	private ByteOrder byteOrder;

	/**
	 * Creates a new instance with the specified byte order.
	 * 
	 * @param byteOrder
	 *            The byte order to use in encoded messages.			
	 */
	MessageEncoder(ByteOrder byteOrder)
	{
		this.byteOrder = byteOrder;
	}

	public void encode(IoSession session, Object message,
			ProtocolEncoderOutput out) throws Exception
	{
		// Starts at 256 bytes. The whole message has to be written in one writeTo call; anything
		// other than COMPLETED is treated as an error.
		ByteBuffer byteBuffer = ByteBuffer.allocate(INITIAL_BUFFER_SIZE, false);
		ByteSinkBuffer byteSink = ByteBuffers.wrapSink(byteBuffer, true);
		byteSink.setOrder(byteOrder);
		
		WriteState state = ((WritableMessage) message).writeTo(byteSink);
		if (state != WriteState.COMPLETED)
		{
			throw new IOException(
					"Failed to write message into an unbounded buffer. Result - "
							+ state.name());
		}
		
		// Flipping makes the written bytes, from 0 to the write position, readable by the output.
		byteBuffer.flip();
		out.write(byteBuffer);
	}

	/**
	 * Disposes of the reference to the byte-order, then performs other dispose
	 * operations offered by the <code>ProtocolEncoderAdapater</code>.
	 */
	@Override
	public void dispose(IoSession session) throws Exception
	{
		byteOrder = null;
		super.dispose(session);
	}
}
