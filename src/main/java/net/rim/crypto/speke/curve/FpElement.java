package net.rim.crypto.speke.curve;

import java.math.BigInteger;
import java.util.Random;

/**
 * Base class representing BigIntegers which are in Fp field
 *
 */
public class FpElement {

	private static final BigInteger _0 = new BigInteger("0");
	private static final BigInteger _1 = new BigInteger("1");
	private static final BigInteger _2 = new BigInteger("2");
	
	private BigInteger _value;
	private BigInteger _p;
	
	public FpElement(BigInteger value, BigInteger p) {
		// BigInteger.mod always returns a value in [0, p) and throws ArithmeticException when p <=
		// 0.
		_value = value.mod(p);
		_p = p;
	}

	public FpElement(String value, BigInteger p) {
		_value = (new BigInteger(value)).mod(p);
		_p = p;
	}
		
	public FpElement(byte[] value, BigInteger p) {
		// The bytes are read as signed two's-complement big-endian before reduction.
		_value = (new BigInteger(value)).mod(p);
		_p = p;
	}
				
	public FpElement add(FpElement fpElement) {
		return new FpElement(_value.add(fpElement._value).mod(_p), _p);
	}
    
    public FpElement multiply(FpElement fpElement) {
    	return new FpElement(_value.multiply(fpElement._value).mod(_p), _p);
    }
    
	/**
	 * Raise to power
     * @param exponent -> BigInteger representing exponent
     */
	public FpElement toPower(BigInteger exponent) {
		return new FpElement(_value.modPow(exponent, _p), _p);
	}
	
	public FpElement increment() {
		return new FpElement(_value.add(_1), _p);
	}
	
	/**
	 * Returns inverse of current object
	 * @example for FpElement x, returned value is a FpElement y
	 *  which has this property: x*y = 1
	 */
	public FpElement inverse() {
		// Throws ArithmeticException when the value is 0, since 0 has no inverse.
		return new FpElement(_value.modInverse(_p), _p);
	}
	
	/** Returns true if current element is 1 */
	public boolean is1() {
		return _1.equals(_value);
	}
	
	/** Returns true if current element is 0 */
	public boolean is0() {
		return _0.equals(_value);
	}
		
	/** Returns true if current element is quadratic residue */
	public boolean isQuadraticResidue() {
		return getLegendreSymbol() == 1;
	}
	
	/** Returns true if current element is quadratic nonresidue */
	public boolean isQuadraticNonResidue() {
		return getLegendreSymbol() == -1;
	}
	
	/** Returns square root modulo p (Tonelli-Shanks)
	 *  If current element is not quadratic residue, UnsupportedOperationException
	 *  is thrown
	 */
	public FpElement squareRoot() {
		
		// If value is quadratic residue modulo p, there are exactly 
		// two solutions and it can be calculated.
		if(!isQuadraticResidue()) {
			throw new UnsupportedOperationException(
				"The element is not quadratic residue modulo p");
		}
		
		
		// 1. Write p-1 = 2^s * q with q odd
		// 2. Pick w to be quadratic non residue modulo p, v = w^q
		// 3. Start with r = n^((q+1)/2)
		// 4. Loop 
		//  - Find lowest i such that (r^2/n)^2^i mod p == 1
		//  - If i == 0 stop and return r
		//  - Set r = r * v^2^(s-i-1) mod p
		
		BigInteger q = _p.subtract(_1);
		int s = 0;
		// Splits p-1 into 2^s * q. Example: p = 7 gives 6 = 2^1 * 3, so s = 1 and q = 3.
		while(_0.equals(q.mod(_2))) {
			q = q.divide(_2);
			s++;
		}
		// p-1 = 2^s * q ->  
		// p = 2^s*q + 1
			
		FpElement w = getRandomQuadraticNonResidue(_p); 
		// When p ≡ 3 (mod 4), s is 1 and this r is already a root. Example: n = 2, p = 7 gives r =
		// 2^2 = 4, and 4^2 = 16 ≡ 2.
		FpElement r = toPower(q.add(_1).divide(_2));
		FpElement v = w.toPower(q);
		while(true) {
			
			// This computes r^2 / n. It equals 1 exactly when r is a square root of n.
			FpElement squareTestQuantity = r.toPower(_2).multiply(inverse());
			int i = 0;
			// Terminates because n was checked to be a residue, so some power 2^i of r^2/n reaches
			// 1.
			while(!squareTestQuantity.is1()) {
				squareTestQuantity = squareTestQuantity.toPower(_2);
				i++;
			}
			if(i == 0) {
				return r;
			}
			r = r.multiply(
				v.toPower(_2.pow(s-i-1)));
		}
	}
	
	/**
	 * Returns the Legendre symbol modulo p for this value
	 */
	public int getLegendreSymbol() {
		
		BigInteger exponent = (_p.subtract(_1)).divide(_2);
		// Euler's criterion: value^((p-1)/2) mod p is 1 for a residue, 0 for zero, and p-1
		// otherwise.
		BigInteger legendreSymbol = _value.modPow(exponent, _p);
		if(_1.equals(legendreSymbol.mod(_p))) {
			return 1;
		}
		else if(_0.equals(legendreSymbol.mod(_p))) {
			return 0;
		}
		return -1;
	}
	
	/** Returns the BigInteger equivalent of this element */
	public BigInteger toBigInteger() {
		return _value;
	}
	
	public static FpElement getRandomQuadraticNonResidue(BigInteger p) {
		
		while(true) { 
			// About half of the nonzero elements are nonresidues, so a few draws usually suffice.
			FpElement quadraticNonResidue = getRandomFpElement(p);
			if(quadraticNonResidue.isQuadraticNonResidue()) {
				return quadraticNonResidue;
			}
			quadraticNonResidue = quadraticNonResidue.increment();			
		}
	}
	
	public static FpElement getRandomFpElement(BigInteger p) {
		
		byte[] randomBytes = new byte[p.bitCount()];
		Random rnd = new Random();
		rnd.nextBytes(randomBytes);
		BigInteger randomBigInteger = new BigInteger(randomBytes);
		// Any byte length works because the value is reduced into [0, p).
		return new FpElement(randomBigInteger, p);
	}
		
	public boolean equals(Object fpElement) {
		boolean equals = false;
		if(fpElement instanceof FpElement) {
			FpElement other = (FpElement) fpElement;
			// Elements of different fields are never equal, even with the same value.
			equals = _value.equals(other._value) &&
				_p.equals(other._p);
		}
		return equals;
	}

	public int hashCode() {
		// This is consistent with equals, since both use value and p.
		return _value.hashCode() ^ _p.hashCode();
	}		
}
