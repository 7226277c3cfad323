package net.rim.protocol.im.service.message.codec;

import java.nio.ByteOrder;

import net.rim.protocol.im.service.message.ReadableMessage;
import net.rim.protocol.im.service.message.MessageFactory2;
import net.rim.protocol.im.service.message.ReadState;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer3.ByteBuffers;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * A <code>ProtocolDecoder</code> implementation for any given
 * <code>Message</code> object.
 */
class MessageDecoder extends CumulativeProtocolDecoder
{
	private MessageFactory2 factory;

	private ByteOrder byteOrder;

	/**
	 * Holds a partly read message across doDecode calls until readFrom returns COMPLETED.
	 */
	private ReadableMessage currentMessage;

	/**
	 * Creates a new instance with the given <code>MessageFactory2</code> and
	 * <code>ByteOrder</code>.
	 * 
	 * @param factory
	 *            A <code>MessageFactory2</code> for creating new
	 *            <code>Message</code> objects. This parameter cannot be null.
	 * @param byteOrder
	 *            The byte order to use in decoding messages. This parameter
	 *            cannot null.
	 */
	public MessageDecoder(MessageFactory2 factory, ByteOrder byteOrder)
	{
		this.factory = factory;
		this.byteOrder = byteOrder;
	}

	protected boolean doDecode(IoSession session, ByteBuffer in,
			ProtocolDecoderOutput out) throws Exception
	{
		// The wrapper is new on every call, so the byte order has to be set again each time.
		MarkableByteSource byteSource = ByteBuffers.wrapSource(in);
		byteSource.setOrder(byteOrder);

		if (currentMessage == null)
		{
			currentMessage = factory.createMessage();
		}
		
		ReadState state = currentMessage.readFrom(byteSource);
		// Only COMPLETED emits a message. The next call then starts a new message from the
		// factory.
		if (state == ReadState.COMPLETED)
		{
			out.write(currentMessage);
			currentMessage = null;
		}
		// Return false when more data is needed, otherwise return true
		return state != ReadState.MORE;
	}

	/**
	 * Disposes this reference decoder, calls the super class disposal as well.
	 */
	@Override
	public void dispose(IoSession session) throws Exception
	{
		// Clears the references so the decoder holds nothing once its session is disposed.
		factory = null;
		byteOrder = null;
		currentMessage = null;
		super.dispose(session);
	}
}
