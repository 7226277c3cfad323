package net.rim.protocol.im.service.message.codec;

import java.nio.ByteOrder;

import net.rim.protocol.im.service.message.MessageFactory2;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * A <code>ProtocolCodecFactory</code> implementation that creates encoders and
 * decoders for an arbitrary <code>Message</code> and byte order.
 */
public class MessageCodecFactory implements ProtocolCodecFactory
{
	/**
	 * Every decoder created by this factory shares the same message factory.
	 */
	private final MessageFactory2 factory;

	private final ByteOrder byteOrder;

	/**
	 * Creates a new instance with the given <code>MessageFactory2</code> and
	 * byte order.
	 * 
	 * @param factory
	 *            The factory used by the <code>MessageDecoder</code> to create
	 *            <code>Message</code> objects.
	 * @param byteOrder
	 *            The byte order to use in encoding and decoding messages.
	 */
	public MessageCodecFactory(MessageFactory2 factory, ByteOrder byteOrder)
	{
		this.factory = factory;
		this.byteOrder = byteOrder;
	}

	/**
	 * Returns a <code>MessageDecoder</code> for this instance.
	 * 
	 * @return A <code>MessageDecoder</code> for this instance.
	 */
	public ProtocolDecoder getDecoder()
	{
		// Each call returns a new decoder, because a decoder holds a partly read message between
		// calls. Sharing one decoder between sessions would mix their bytes.
		return new MessageDecoder(factory, byteOrder);
	}

	/**
	 * Returns a <code>MessageEncoder</code> for this instance.
	 * 
	 * @return A <code>MessageEncoder</code> for this instance.
	 */
	public ProtocolEncoder getEncoder()
	{
		// The encoder keeps only the byte order, so nothing carries over between messages.
		return new MessageEncoder(byteOrder);
	}
}
