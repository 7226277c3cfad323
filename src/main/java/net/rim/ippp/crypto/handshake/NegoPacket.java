/*
 * Parses a fixed-layout packet: four marker bytes, one ignored byte, flags, type, a timeout byte,
 * a four-byte session id and a length-prefixed X.509 public key. The key is first decoded as RSA
 * and, if that spec is rejected, as DSA; SignedDevyPacket.verify chooses its signature algorithm
 * from the same key type. The raw bytes stay available through getData.
 */
package net.rim.ippp.crypto.handshake;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import net.rim.ippp.keynego.KeyNegoConfig;

public class NegoPacket
{

	private byte flags;
	public byte[] data;
	public PublicKey publicKey;
	public int sessionId;
	public byte type;
	public int timeout;

	public NegoPacket()
	{
		data = null;
	}

	public NegoPacket(byte[] d) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException
	{
		data = d;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		byte[] magic = new byte[4];
		in.readFully(magic);

		// expects "NEGO"
		if (magic[0] != 78 || magic[1] != 69 || magic[2] != 71 || magic[3] != 79)
			throw new SecurityException("Invalid NEGO packet");

		in.readByte();
		flags = in.readByte();
		type = in.readByte();
		// Signed byte times 1024: 5 gives 5120, 0x80 gives -131072.
		timeout = in.readByte() * 1024;
		// Big-endian four-byte integer.
		sessionId = in.readInt();

		byte[] encodedKey = new byte[readLength(in)];
		in.readFully(encodedKey);

		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encodedKey);

		try
		{
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			publicKey = keyFactory.generatePublic(pubKeySpec);
		}
		catch (InvalidKeySpecException e)
		{
			// If the bytes are not a valid DSA key either, InvalidKeySpecException reaches the
			// caller.
			KeyFactory keyFactory = KeyFactory.getInstance("DSA");
			publicKey = keyFactory.generatePublic(pubKeySpec);
		}
	}

	private static int readLength(DataInputStream in) throws IOException
	{
		int length = KeyNegoConfig.readVarInt(in);
		if (length < 0 || length > in.available())
			throw new EOFException("Invalid length");
		return length;
	}

	public byte[] getData()
	{
		return this.data;
	}
	
	public int getFlags()
	{
		// Sign-extended, so flag byte 0x80 returns -128.
		return this.flags;
	}
	
	public PublicKey getPublicKey()
	{
		return this.publicKey;
	}
	
	public int getType()
	{
		return this.type;
	}
}
