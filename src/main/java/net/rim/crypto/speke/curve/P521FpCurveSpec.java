/*
 * Supplies one shared instance of the 521-bit prime curve. getA and getB feed the inherited
 * x-on-curve and square-root checks. EcSpekeEngineImpl takes the digest of the shared secret,
 * reduces it modulo p and steps it upward to find its secret base point, then uses r as the ECDH
 * group order.
 */
package net.rim.crypto.speke.curve;

import java.math.BigInteger;

/**
 * Elliptic curve specification - P-521 (secp521r1)
 *
 */
public class P521FpCurveSpec extends AbstractFpCurveSpec implements FpCurveSpec {
		
	/**
	 * The decimal literal is split across concatenated strings only to keep lines short, and
	 * BigInteger parses the joined string.
	 */
	private static final BigInteger P521_P =
		new BigInteger("6864797660130609714981900799081393217269" +
		"435300143305409394463459185543183397656052122559640661" +
		"454554977296311391480858037121987999716643812574028291115057151");
	private static final BigInteger P521_R =
		new BigInteger("6864797660130609714981900799081393217269" +
		 "435300143305409394463459185543183397655394245057746333" +
		"217197532963996371363321113864768612440380340372808892707005449");
	/**
	 * As on the 192-bit curve, a is p - 3, since the literals end in 148 and 151 and otherwise
	 * match.
	 */
	private static final FpElement P521_a =
		new FpElement(
		new BigInteger("6864797660130609714981900799081393217269" +
		 "435300143305409394463459185543183397656052122559640661" +
		"454554977296311391480858037121987999716643812574028291115057148"),
		P521_P);
	/**
	 * b, Gx and Gy are hex literals, and FpElement reduces each one modulo p when it is
	 * constructed.
	 */
	private static final FpElement P521_b =
		new FpElement(
		new BigInteger("051953eb9618e1c9a1f929a21a0b68540eea2da725b" +
		"99b315f3b8b489918ef109e156193951ec7e937b1652c0bd3bb1bf" +
		"073573df883d2c34f1ef451fd46b503f00", 16),
		P521_P);
	private static final FpElement P521_Gx =
		new FpElement(
		new BigInteger(	"c6858e06b70404e9cd9e3ecb662395b4429c648" +
		"139053fb521f828af606b4d3dbaa14b5e77efe75928fe1dc127a2ffa" +
		"8de3348b3c1856a429bf97e7e31c2e5bd66", 16),
		P521_P);
	private static final FpElement P521_Gy =
		new FpElement(
		new BigInteger("11839296a789a3bc0045c8a5fb42c7d1bd998f5444" +
		"9579b446817afbd17273e662c97ee72995ef42640c550b9013fad076" +
		"1353c7086a272c24088be94769fd16650", 16),
		P521_P);
	
	public static P521FpCurveSpec getInstance() {
		return INSTANCE;
	}
	private static final P521FpCurveSpec INSTANCE = new P521FpCurveSpec();
	private P521FpCurveSpec() {
	}
		
	public BigInteger getP() {
		return P521_P;
	}
	
	public BigInteger getR() { 
		return P521_R;
	} 
	
	public FpElement getA() {
		return P521_a;
	}
	
	public FpElement getB() {
		return P521_b;
	}
	
	public FpElement getGx() {
		return P521_Gx;
	}
	
	public FpElement getGy() {
		return P521_Gy;
	}
	
	/**
	 * Must stay 1, because the engine rejects any spec with another cofactor and hard-codes
	 * cofactor 1 in its parameters.
	 */
	public int getCofactor() {
		return 1;
	}
	
	public String getName() {
		return "P521Fp";
	}
}
