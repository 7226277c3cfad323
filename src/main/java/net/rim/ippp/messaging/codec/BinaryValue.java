package net.rim.ippp.messaging.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ippp.server.core.messaging.protocol.logging.LogConstants;
import net.rim.ippp.server.core.messaging.protocol.logging.LogManager;
import net.rim.ippp.messaging.handler.Visitable;
import net.rim.ippp.messaging.handler.VisitorHolder;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * DESCRIPTION Binary data with an optional payload
 *
 */
public class BinaryValue
{
	/**
	 * Entire binary packet
	 */
	private byte[] data;

	/**
	 * Payload
	 */
	private byte[] payload;

	/**
	 * Constructor
	 */
	public BinaryValue()
	{
		super();
		// Starts with an empty array rather than null, so getLength and writeTo work before any
		// data is set.
		this.setData(new byte[0]);
	}

	/**
	 * Constructor
	 */
	public BinaryValue(byte[] data)
	{
		super();
		this.setData(data);
	}

	public void fillLog(PaneLogAttribute logAttribute)
	{
		// LENGTH is the length of the whole data, while PAYLOAD shows only the payload bytes.
		logAttribute.addAttribute(LogConstants.LENGTH, getLength().intValue());
		logAttribute.addAttribute(LogConstants.PAYLOAD, getHexString());
	}

	/**
	 * Hands this value to the layer held by the visitor, if it is a VisitorHolder
	 */
	public void accept(Visitable visitor)
	{
		// Any failure in the layer, including a null processor, is logged and not rethrown to the
		// caller.
		try
		{
			// Visitors of any other type are ignored without a log entry.
			if(visitor instanceof VisitorHolder)
			{
				((VisitorHolder)visitor).getProcessor().process(this);
			}
		}
		catch (Throwable ex)
		{
			LogManager.logException(ex);
		}
	}

	/**
	 * @return Payload
	 */
	public byte[] getPayload()
	{
		return payload;
	}

	/**
	 * @return String Returns hex string of payload, or "Empty" if no payload
	 */
	public String getHexString()
	{
		if (payload == null)
		{
			return "Empty";
		}

		StringBuffer seq = new StringBuffer();

		for (int k = 0; k < payload.length; k++)
		{
			// Masking with 0xFF maps a signed byte to 0..255. Hex digits are not padded, so {0x0A,
			// 0xFF} gives "a.ff".
			seq.append(Integer.toHexString(((int) payload[k]) & 0xFF));
			seq.append('.');
		}

		// Drops the trailing dot. An empty payload array yields an empty string, not "Empty".
		if (seq.length() > 0)
		{
			seq.deleteCharAt(seq.length() - 1);
		}

		return seq.toString();
	}

	/**
	 * @return byte[] Returns value of the data
	 */
	public byte[] getData()
	{
		return this.data;
	}

	/**
	 * @return Integer Returns the data length
	 */
	public Integer getLength()
	{
		// This is the length of the whole packet, not of the payload.
		return new Integer(this.data.length);
	}

	/**
	 * Reads pdu from data in input stream
	 */
	public void readFrom(InputStream in) throws IOException
	{
		// Reads until the end of the stream, so bytes that arrive later are also included.
		this.setData(in.readAllBytes());
	}

	/**
	 * @param payload Sets value of the payload
	 */
	public void setPayload(byte[] payload)
	{
		this.payload = payload;
	}

	/**
	 * @param data Sets value of the data
	 */
	public void setData(byte[] data)
	{
		this.data = data;
	}

	/**
	 * Returns string representation of this PDU
	 */
	@Override
	public String toString()
	{
		PaneLogAttribute logAttribute = new PaneLogAttribute();
		fillLog(logAttribute);
		return logAttribute.toString();
	}

	/**
	 * Writes pdu to data in output stream
	 */
	public void writeTo(OutputStream out) throws IOException
	{
		out.write(this.getData());
	}
}
