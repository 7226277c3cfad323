/*
 * Exposes ByteArrayInputStream's protected read position and end count, showing how far reading
 * has reached.
 */
package net.rim.protocol.cmimelayer.parser;

import java.io.ByteArrayInputStream;

public class CmimeByteReader extends ByteArrayInputStream implements CmimeConstants {

	public CmimeByteReader(byte[] bytes)
	{
		super(bytes);
	}
	
	public int getPosition()
	{
	    return this.pos;
	}
	
	public int getCount()
	{
	    return this.count;
	}
}
