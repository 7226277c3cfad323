/*
 * Splits a signed packet into its signed part and a trailing signature and checks that signature.
 * The constructor reads the marker, one ignored byte, the version and a length-prefixed value,
 * read as an unsigned big integer; signedData keeps every byte up to the end of that value and the
 * rest becomes the signature. verify() checks the signature over two caller-supplied requests
 * followed by signedData.
 */
package net.rim.ippp.crypto.handshake;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.InvalidKeySpecException;

import net.rim.ippp.keynego.KeyNegoConfig;

public class SignedDevyPacket
{

	public byte version;
	public byte[] signedData;
	public byte[] signature;
	public BigInteger value;

	public SignedDevyPacket()
	{
		this.signedData = null;
		this.value = null;
	}

	public SignedDevyPacket(byte[] data) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException
	{
		signedData = data;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		byte[] magic = new byte[4];
		in.readFully(magic);

		// expects "DEVY"
		if (magic[0] != 68 || magic[1] != 69 || magic[2] != 86 || magic[3] != 89)
			throw new SecurityException("Invalid DEVY packet");

		in.readByte();
		version = in.readByte();

		byte[] valueData = new byte[readLength(in)];
		in.readFully(valueData);

		// The bytes left are exactly the signature: with 300 bytes and 256 left, signedData is the
		// first 44.
		int dataLeft = in.available();

		// everything before the signature is the signed part
		signedData = new byte[data.length - dataLeft];
		System.arraycopy(data, 0, signedData, 0, signedData.length);

		// Signum 1 keeps the value non-negative: a single 0xFF byte gives 255, not -1.
		value = new BigInteger(1, valueData);

		// There is no length prefix; the signature may even be empty.
		signature = new byte[in.available()];
		in.readFully(signature);
	}

	private static int readLength(DataInputStream in) throws IOException
	{
		int length = KeyNegoConfig.readVarInt(in);
		if (length < 0 || length > in.available())
			throw new EOFException("Invalid length");
		return length;
	}

	/**
	 * The update order is request0, request1, signedData, and the signer must have used the same
	 * order; returns false on a mismatch.
	 */
	public boolean verify(PublicKey publicKey, byte[] request0, byte[] request1) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
	{
		String sigAlgorithm = "SHA256withRSA";

		// Only DSA keys switch algorithms; every other key type is checked as RSA with SHA-256.
		if (publicKey instanceof DSAPublicKey)
			sigAlgorithm = "SHA1withDSA";

		Signature signature = Signature.getInstance(sigAlgorithm);
		signature.initVerify(publicKey);
		signature.update(request0);
		signature.update(request1);
		signature.update(this.signedData);

		return signature.verify(this.signature);
	}
	
	public BigInteger getValue()
	{
		return this.value;
	}
}
