/*
 * Generates a fresh RSA key pair per exchange and prebuilds three request messages carrying the
 * public key, the current time, the expiry and a feature flag. The three differ only in an
 * optional tagged string field: variant 0 has none, variants 1 and 2 carry the same string under
 * different tags. The second constructor makes a follow-up exchange that shares the key pair,
 * expiry and dirty flag and keeps one chosen variant as message0. setMessage replaces a variant
 * and marks the exchange dirty; isExpired compares the current time with the expiry.
 */
package net.rim.ippp.crypto.handshake;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.util.Calendar;
import java.util.Random;

import net.rim.ippp.keynego.KeyNegoConfig;

public class KeyExchange
{

	/**
	 * Shared by all instances and set up once at class load for 2048-bit keys with a SecureRandom.
	 */
	private static KeyPairGenerator keyPairGenerator = null;
	static
	{
		try
		{
			keyPairGenerator = KeyPairGenerator.getInstance("RSA");
		}
		catch (NoSuchAlgorithmException e)
		{
		}

		keyPairGenerator.initialize(2048, new SecureRandom());
	}

	private boolean dirty;
	private final KeyPair keyPair;
	public byte[] message0;
	public byte[] message1;
	public byte[] message2;
	public Calendar expiry;
	public byte[] extraData;
	public static Random random = new Random();

	public KeyExchange(Calendar expiry)
	{
		// Each new exchange pays for a full key-pair generation.
		this.keyPair = keyPairGenerator.generateKeyPair();
		this.extraData = null;
		this.expiry = expiry;
		dirty = false;
		// builds three variants of the request: plain, with tag 36 and with tag 37
		for (int m = 0; m < 3; m++)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(baos);
				// Begins with the same five header bytes as CertificateExchange.encode, then 2,
				// then the first field tag.
				out.write(83);
				out.write(69);
				out.write(82);
				out.write(88);
				out.write(0);
				out.write(2);
				out.write(18);

				byte[] encodedPublicKey = this.keyPair.getPublic().getEncoded();

				// Each field is a tag byte, a varint length and the value; the public key goes in
				// its X.509 encoding.
				KeyNegoConfig.writeVarInt(out, encodedPublicKey.length);
				out.write(encodedPublicKey);
				out.write(19);
				KeyNegoConfig.writeVarInt(out, 8);
				// Eight-byte big-endian milliseconds, matching the declared length 8.
				out.writeLong(System.currentTimeMillis());
				out.write(20);
				KeyNegoConfig.writeVarInt(out, 8);
				out.writeLong(expiry.getTimeInMillis());
				out.write(21);
				KeyNegoConfig.writeVarInt(out, 1);
				out.write(KeyNegoConfig.getBbimeFeature() ? 1 : 0);
				if (m == 1)
				{
					out.write(36);
					// writeUTF emits a two-byte length plus the string's bytes, so 2 + length() is
					// correct only while every character encodes as one byte; "abc" gives 5.
					KeyNegoConfig.writeVarInt(out, 2 + KeyNegoConfig.upgradeUrl.length());
					out.writeUTF(KeyNegoConfig.upgradeUrl);
				}
				else if (m == 2)
				{
					out.write(37);
					KeyNegoConfig.writeVarInt(out, 2 + KeyNegoConfig.upgradeUrl.length());
					out.writeUTF(KeyNegoConfig.upgradeUrl);
				}
				// A zero byte ends the field list.
				out.write(0);
				out.flush();
				out.close();

				if (m == 0)
					this.message0 = baos.toByteArray();
				else if (m == 1)
					this.message1 = baos.toByteArray();
				else if (m == 2)
					this.message2 = baos.toByteArray();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	/**
	 * m chooses which earlier variant becomes this exchange's message0; message1 and message2 stay
	 * null, and any other m leaves message0 null too.
	 */
	public KeyExchange(byte[] extraData, KeyExchange previousExchange, int m)
	{
		this.extraData = extraData;
		// Both exchanges return the same private key from getPrivateKey.
		this.keyPair = previousExchange.keyPair;
		this.expiry = previousExchange.expiry;
		this.dirty = previousExchange.dirty;
		switch (m)
		{
		case 0:
			this.message0 = previousExchange.message0;
			break;
		case 1:
			this.message0 = previousExchange.message1;
			break;
		case 2:
			this.message0 = previousExchange.message2;
			break;
		default:
		}
	}
	
	public RSAPrivateKey getPrivateKey()
	{
		return (RSAPrivateKey)this.keyPair.getPrivate();
	}
	
	public void setExtraData(byte[] data)
	{
		this.extraData = data;
	}
	
	public byte[] getExtraData()
	{
		return this.extraData;
	}
	
	public void setMessage0(byte[] message)
	{
		this.message0 = message;
	}
	
	public byte[] getMessage0()
	{
		return this.message0;
	}
	
	public void setMessage(byte[] message, int m)
	{
		switch (m)
		{
		case 0:
			this.message0 = message;
			break;
		case 1:
			this.message1 = message;
			break;
		case 2:
			this.message2 = message;
			break;
		default:
		}
		// Set even when m matches no variant.
		dirty = true;
	}
	
	public byte[] getMessage(int m)
	{
		switch (m)
		{
		case 0:
			return this.message0;
		case 1:
			return this.message1;
		case 2:
			return this.message2;
		default:
			return null;
		}
	}

	public boolean isDirty()
	{
		return dirty;
	}
	
	public boolean isExpired()
	{
		// True only once the current time is strictly after the expiry; the Calendar object is
		// shared with follow-up exchanges.
		return Calendar.getInstance().after(expiry);
	}
}
