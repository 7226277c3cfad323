/*
 * Holds a signed 32-bit integer as four big-endian bytes with no prefix, so toBytes and writeTo
 * produce the same four bytes.
 */
package net.rim.ippp.service.gateway.im.common.protocol.packets.values;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IntValue extends BinaryValue 
{
	public IntValue()
	{
		super();
	}
	
    public IntValue(byte[] buf) throws IOException 
    {
        super(buf);
    }
    
	public IntValue(DataInputStream is) throws IOException 
	{
	    super(is);
	}


	/**
	 * Splits the int high byte first, e.g. 258 becomes 00 00 01 02 and -1 becomes FF FF FF FF.
	 */
	public IntValue(final Integer intValue) throws IOException
	{
		final int i = intValue.intValue();
		final byte[] buf = new byte[4];
		buf[0] = (byte) ((i >>> 24) & 0xFF);
		buf[1] = (byte) ((i >>> 16) & 0xFF);
		buf[2] = (byte) ((i >>>  8) & 0xFF);
		buf[3] = (byte) ((i >>>  0) & 0xFF);
		setValue(buf);
	}
	
	@Override
	public byte[] toBytes() throws IOException
	{
		return this.getValue();
	}
	
	@Override
	public boolean isVariableLength()
	{
	    return false;
	}
	
	@Override
	public void readFrom(final DataInputStream is) throws IOException
	{
	    // Always replaces the value with a fresh four-byte array and fills it; readFully throws
	    // EOFException if the stream ends early.
	    setValue(new byte[4]);
	    is.readFully(this.getValue());
	}

	@Override
	public String toString()
	{
	    // Needs a value of at least four bytes, while a default-constructed IntValue holds the
	    // shared empty array. The bytes are reassembled big-endian, so FF FF FF FF prints -1.
	    final byte buf[] = this.getValue();
		int i = 0;
		i |= (buf[3] & 0xFF);
        i |= ((buf[2] & 0xFF) << 8);
		i |= ((buf[1] & 0xFF) << 16);
        i |= ((buf[0] & 0xFF) << 24);
		return String.valueOf(i);
	}
	
	@Override
	public void writeTo(final DataOutputStream os) throws IOException
	{
	    // Writes exactly the first four bytes of the value.
	    os.write(this.getValue(), 0, 4);
	}
}
