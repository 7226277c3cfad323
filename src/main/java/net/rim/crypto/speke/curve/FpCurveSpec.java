package net.rim.crypto.speke.curve;

import java.math.BigInteger;

/**
 * Base interface for elliptic curve specifications defined over Fp
 *
 * These curves are used to create shared secrets with SPEKE.
 */
public interface FpCurveSpec {

	/**
	 * This is the field prime; FpElement values and affine coordinates stay in [0, p).
	 */
	public BigInteger getP();
	/**
	 * This is the group order, used as the ECDH parameter order.
	 */
	public BigInteger getR();
	public FpElement getA();
	public FpElement getB();
	public FpElement getGx();
	public FpElement getGy();
	/**
	 * Only curves returning 1 are accepted by the EC SPEKE engine.
	 */
	public int getCofactor();
	
	/** Returns true if x is on the curve, false otherwise */
	public boolean isXOnCurve(FpElement x);
	
	/** Returns true if (x,y) point is on the curve, false otherwise */
	public boolean isXYOnCurve(FpElement x, FpElement y);
	
	/**
	 * Returns y that corresponds to x on this curve
	 * isXOnCurve should be checked first to make sure
	 * that y even exists.
	 */
	public FpElement getYForX(FpElement x); 
	
	/**
	 * This name is sent in encoded public keys and compared on receipt, so it must not contain
	 * ':'.
	 */
	public String getName();
	
}
