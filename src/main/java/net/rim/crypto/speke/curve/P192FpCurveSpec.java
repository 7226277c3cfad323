/*
 * Supplies one shared instance of a fixed prime curve y^2 = x^3 + ax + b. The inherited
 * AbstractFpCurveSpec checks read a and b through the getters, and EcSpekeEngineImpl builds its
 * JCE curve and ECDH parameters from p, a, b and r.
 */
package net.rim.crypto.speke.curve;

import java.math.BigInteger;

/**
 * Elliptic curve specification - P-192 (secp192r1)
 *
 */
public class P192FpCurveSpec extends AbstractFpCurveSpec implements FpCurveSpec {
		
	private static final BigInteger P192_P =
		new BigInteger("6277101735386680763835789423207666416083908700390324961279");
	/**
	 * The engine uses this as the group order of its ECParameterSpec, paired with cofactor 1.
	 */
	private static final BigInteger P192_R =
		new BigInteger("6277101735386680763835789423176059013767194773182842284081");
	/**
	 * Equal to p - 3, since the two decimal literals end in 276 and 279 and otherwise match.
	 */
	private static final FpElement P192_a =
		new FpElement(new BigInteger("6277101735386680763835789423207666416083908700390324961276"), P192_P);
	private static final FpElement P192_b =
		new FpElement(new BigInteger("64210519e59c80e70fa7e9ab72243049feb8deecc146b9b1", 16), P192_P);
	private static final FpElement P192_Gx =
		new FpElement(new BigInteger("188da80eb03090f67cbf20eb43a18800f4ff0afd82ff1012", 16), P192_P);
	private static final FpElement P192_Gy =
		new FpElement(new BigInteger("07192b95ffc8da78631011ed6b24cdd573f977a11e794811", 16), P192_P);
	
	public static P192FpCurveSpec getInstance() {
		return INSTANCE;
	}
	private static final P192FpCurveSpec INSTANCE = new P192FpCurveSpec();
	private P192FpCurveSpec() {
	}
		
	public BigInteger getP() {
		return P192_P;
	}
	
	public BigInteger getR() { 
		return P192_R;
	} 
	
	public FpElement getA() {
		return P192_a;
	}
	
	public FpElement getB() {
		return P192_b;
	}
	
	public FpElement getGx() {
		return P192_Gx;
	}
	
	public FpElement getGy() {
		return P192_Gy;
	}
	
	public int getCofactor() {
		return 1;
	}
	
	/**
	 * Written into every encoded public key, and a received key carrying a different name is
	 * rejected.
	 */
	public String getName() {
		return "P192Fp";
	}
}
