package net.rim.crypto.speke;

import java.math.BigInteger;
import java.security.spec.ECPoint;

/**
 * EC SPEKE public key.
 * 
 * EC SPEKE is a protocol which is used for negotiating secrets between
 * two parties both of which already know a plain secret.
 *
 * This object is sent to the other party in its encoded form.
 */
class EcSpekePublicKey implements SpekePublicKey {

	private static final String ALGORITHM = "ECSPEKE";
	private static final String SEPARATOR = ":";
	private static final String INVALID_ENCODING_ERROR_MESSAGE =
		"Invalid EC SPEKE public key encoding";
	
	private String _curveName;
	private ECPoint _w;
	
	/**
	 * Creates the EC SPEKE Public Key object from string. 
	 * This is the format in which this objects get exchanged
	 * between two parties.
	 */
	EcSpekePublicKey(byte[] encodedEcSpekePublicKey) throws SpekeException {
		
		// The bytes are decoded with the platform default charset, matching getEncoded. split
		// drops trailing empty fields, so "ECSPEKE:c:x:" gives 3 parts and is rejected.
		String[] parts = new String(encodedEcSpekePublicKey).split(SEPARATOR);
		// A curve name containing ':' yields more than 4 parts and cannot round-trip.
		if(parts == null || parts.length != 4) {
			throw new SpekeException(INVALID_ENCODING_ERROR_MESSAGE);
		}
		
		String algorithm = parts[0];
		String curveName = parts[1];
		String x = parts[2];
		String y = parts[3];
		
		if(!ALGORITHM.equals(algorithm) ||
			curveName == null ||
			curveName.length() < 1 ||
			x == null ||
			x.length() < 1 ||
			y == null ||
			y.length() < 1)
		{
			throw new SpekeException(INVALID_ENCODING_ERROR_MESSAGE);
		}
		
		_curveName = curveName;
		try {
			// Hex may carry a leading '-'. Negative coordinates are accepted here and rejected
			// later by the engine's point check.
			BigInteger affineX = new BigInteger(x, 16);
			BigInteger affineY = new BigInteger(y, 16);
			_w = new ECPoint(affineX, affineY);
		}
		catch(NumberFormatException e) {
			throw new SpekeException(INVALID_ENCODING_ERROR_MESSAGE, e);
		}		
	}
	
	/**
	 * Use this constructor when generating SPEKE public key
	 * @param curveName -> This is the name of the curve the key belongs to.
	 * @param w -> This is the actual elliptic curve point corresponding
	 *   to the public key.
	 */
	public EcSpekePublicKey(String curveName, ECPoint w) {
		_curveName = curveName;
		_w = w;
	}

	public String getAlgorithm() {
		return ALGORITHM;
	}

	public String getFormat() {
		return ALGORITHM + SEPARATOR + "curveName" + SEPARATOR + "xHex" +
			SEPARATOR + "yHex";
	}

	public byte[] getEncoded() {
		
		// Example output: "ECSPEKE:P192Fp:<x hex>:<y hex>", with lowercase hex and no leading
		// zeros.
		StringBuffer buffer = new StringBuffer();
		buffer.append(ALGORITHM);
		buffer.append(SEPARATOR);
		buffer.append(_curveName);
		buffer.append(SEPARATOR);
		buffer.append(_w.getAffineX().toString(16));
		buffer.append(SEPARATOR);
		buffer.append(_w.getAffineY().toString(16));
		return buffer.toString().getBytes();
		
	}
	
	public ECPoint getW() {
		return _w;
	}
	
	public String getCurveName() {
		return _curveName;
	}
		
}
