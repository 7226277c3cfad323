/*
 * Parses and checks a tagged binary packet and decrypts its RSA-encrypted form. decrypt() tries
 * the first key, then the second, and accepts clear text only if it starts with the same four
 * marker bytes the parsing constructor requires. The constructor reads the marker, requires
 * version 2, reads tagged fields up to a zero tag, insists that payload, token and name were all
 * seen, and finally compares a CRC32 of the packet against the stored checksum.
 */
package net.rim.ippp.crypto.handshake;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;

import net.rim.ippp.keynego.KeyNegoConfig;
import net.rim.protocol.gme.compressionencryption.Encrypted;

public class DevyPacket
{

	public byte version;
	public byte[] payload;
	public byte[] token;
	public String name;

	public DevyPacket()
	{
		payload = null;
		token = null;
		name = null;
	}

	public DevyPacket(byte[] data) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// Five bytes are consumed but only the first four are compared, so the version comes from
		// the sixth byte.
		byte[] magic = new byte[5];
		in.readFully(magic);

		// expects "DEVY"
		if (magic[0] != 68 || magic[1] != 69 || magic[2] != 86 || magic[3] != 89)
			throw new SecurityException("Invalid DEVY packet");

		version = in.readByte();
		
		if (version != 2)
			throw new SecurityException("Unknown version");

		byte b;
		// Each field is a tag byte, a varint length and that many bytes; a zero tag ends the list,
		// and running out of data first throws EOFException.
		while ((b = in.readByte()) != 0)
		{
			switch (b)
			{
			case 33:
				payload = new byte[readLength(in)];
				in.readFully(payload);
				break;
			case 35:
				token = new byte[readLength(in)];
				in.readFully(token);
				break;
			case 34:
				byte[] nameData = new byte[readLength(in)];
				in.readFully(nameData);
				// Decoded with the platform default charset.
				name = new String(nameData);
				break;
			default:
				in.skip(KeyNegoConfig.readVarInt(in));
			}
		}

		// If a tag repeats, the later value replaces the earlier one.
		if (payload == null || token == null || name == null)
			throw new SecurityException("Missing data in DEVY Packet");

		// The checksum is read right after the terminator but computed over every byte except the
		// array's last four, so the check expects the checksum to end the packet.
		int crc32 = in.readInt();

		if (Encrypted.CRC32.calculate(data, 0, data.length - 4) != crc32)
			throw new SecurityException("DEVY Packet CRC error");
	}
	
	/**
	 * Rejects negative lengths and lengths beyond the remaining bytes before the caller allocates
	 * an array of that size.
	 */
	private static int readLength(DataInputStream in) throws IOException
	{
		int length = KeyNegoConfig.readVarInt(in);
		if (length < 0 || length > in.available())
			throw new EOFException("Invalid length");
		return length;
	}

	public String getName()
	{
		return this.name;
	}
	
	public byte[] getToken()
	{
		return this.token;
	}
	
	public byte[] getPayload()
	{
		return this.payload;
	}

	/**
	 * Returns clear text only when it starts with the marker bytes; every other outcome is a
	 * SecurityException.
	 */
	public static byte[] decrypt(RSAPrivateKey sendersPrivateKey, RSAPrivateKey newKey, byte[] data) throws SecurityException
	{

		byte[] clearText = null;
		Cipher cipher = null;
		try
		{
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, sendersPrivateKey);

			clearText = cipher.doFinal(data);
			// Clear text shorter than four bytes throws inside the try and is handled like a
			// marker mismatch, leading to the second key.
			if (clearText[0] != 68 || clearText[1] != 69 || clearText[2] != 86 || clearText[3] != 89)
				clearText = null;
		}
		catch (Throwable t)
		{
		}

		// The cipher is null only when getInstance itself failed; a failure with the first key
		// alone still reaches the fallback.
		if (cipher == null)
			throw new SecurityException("Cannot init RSA");

		// falls back to the second key when the first one does not yield a DEVY packet
		if (clearText == null)
		{
			try
			{
				cipher.init(Cipher.DECRYPT_MODE, newKey);
				clearText = cipher.doFinal(data);
				if (clearText[0] != 68 || clearText[1] != 69 || clearText[2] != 86 || clearText[3] != 89)
					throw new SecurityException("Cannot decrypt packet");
			}
			catch (Throwable t1)
			{
				// Any failure with the second key, including a marker mismatch, becomes a
				// SecurityException carrying the cause's message.
				throw new SecurityException(t1.getMessage());
			}
		}

		return clearText;
	}

}
