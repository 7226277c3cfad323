/*
 * Parses a header made of a four-byte marker, one ignored byte, a version byte and
 * tag-length-value fields running to the end of the data. Tags 17 and 22 are kept as the two
 * blocks and every other tag is skipped by its length; unlike the packet parsers there is no
 * terminator and no checksum.
 */
package net.rim.ippp.crypto.handshake;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import net.rim.ippp.keynego.KeyNegoConfig;

public class NegoHeader
{

	private byte version;
	private byte[] blockOne;
	private byte[] blockTwo;

	public NegoHeader()
	{
		blockOne = null;
		blockTwo = null;
	}
	
	public byte[] getBlockOne()
	{
		return this.blockOne;
	}
	
	public byte[] getBlockTwo()
	{
		return this.blockTwo;
	}

	public NegoHeader(byte[] data) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		byte[] magic = new byte[4];
		in.readFully(magic);

		// expects "NEGO"
		if (magic[0] != 78 || magic[1] != 69 || magic[2] != 71 || magic[3] != 79)
			throw new SecurityException("Invalid NEGO packet");

		// Read only to move past it.
		in.readByte();
		this.version = in.readByte();

		// available() on a byte-array stream is the exact count left, so the loop ends at the last
		// byte.
		while (in.available() > 0)
		{
			byte tlv = in.readByte();
			switch (tlv)
			{
			case 17:
				this.blockOne = new byte[readLength(in)];
				in.readFully(this.blockOne);
				break;
			case 22:
				this.blockTwo = new byte[readLength(in)];
				in.readFully(this.blockTwo);
				break;
			default:
				// An unknown field whose length runs past the end skips what is left, and the loop
				// then ends.
				in.skip(KeyNegoConfig.readVarInt(in));
			}

		}
	}
	
	private static int readLength(DataInputStream in) throws IOException
	{
		int length = KeyNegoConfig.readVarInt(in);
		if (length < 0 || length > in.available())
			throw new EOFException("Invalid length");
		return length;
	}

	public int getVersion()
	{
		// The byte is sign-extended: 0xFF gives -1.
		return (int) this.version;
	}
}
