/*
 * Builds a byte record carrying a certificate's encoding, a random hex tag and a big integer,
 * signs it with an RSA key and caches the result. The constructor stores the inputs and picks the
 * tag; encode() writes a fixed header, the length-prefixed certificate, the zero-terminated tag
 * and the length-prefixed integer, then signs those bytes followed by the nonce and appends the
 * signature. The nonce is covered by the signature but never written into the record, so a
 * verifier must already hold it.
 */
package net.rim.ippp.crypto.handshake;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.RSAPrivateKey;
import java.util.Random;

import net.rim.ippp.keynego.KeyNegoConfig;

public class CertificateExchange
{

	public byte[] data;
	public byte[] encoded;
	public Certificate certificate;
	public RSAPrivateKey privateKey;
	public String tag;
	public byte[] nonce;
	public BigInteger number;
	/**
	 * Static, so one generator serves the tags of every instance.
	 */
	public static Random random = new Random();

	public CertificateExchange(byte[] data, Certificate certificate, RSAPrivateKey keyPair, BigInteger number, byte[] nonce)
	{
		this.data = data;
		this.certificate = certificate;
		this.privateKey = keyPair;
		this.number = number;
		this.nonce = nonce;
		this.encoded = null;
		// Masking clears the sign bit, so the hex string is 1 to 8 digits with no two's-complement
		// form; a draw of -1 becomes 0x7FFFFFFF, giving "7fffffff".
		tag = Integer.toHexString(random.nextInt() & 0x7FFFFFFF);
	}

	public byte[] getData()
	{
		return this.data;
	}

	public String getTag()
	{
		return this.tag;
	}

	public byte[] encode() throws IOException, CertificateEncodingException, NoSuchAlgorithmException, InvalidKeyException, SignatureException
	{
		// The first call fixes the bytes; changing the public fields afterwards does not change
		// what later calls return.
		if (encoded == null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(83);
			baos.write(69);
			baos.write(82);
			baos.write(88);
			baos.write(0);

			baos.write(1);
			byte[] certData = certificate.getEncoded();
			KeyNegoConfig.writeVarInt(baos, certData.length);
			baos.write(certData);
			// The tag holds only hex digits, so its default-charset bytes match its characters;
			// the following zero byte ends it.
			baos.write(tag.getBytes());
			baos.write(0);

			// Two's-complement big-endian bytes, so a sign byte may be added: 255 encodes as 00
			// FF, length 2.
			byte[] bigIntData = number.toByteArray();
			KeyNegoConfig.writeVarInt(baos, bigIntData.length);
			baos.write(bigIntData);

			baos.write(242);

			// The signature has no length prefix, so a reader must take everything after the
			// integer section as the signature.
			byte[] toSign = baos.toByteArray();
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(privateKey);
			signature.update(toSign);
			signature.update(nonce);

			byte[] sig = signature.sign();

			baos.write(sig);

			encoded = baos.toByteArray();
		}

		return encoded;
	}
}
