package net.rim.crypto.speke.curve;

import java.math.BigInteger;

/**
 * Base class for elliptic curve specifications defined over Fp
 * with the equation y^2 = x^3 + ax + b.
 *
 */
public abstract class AbstractFpCurveSpec implements FpCurveSpec {

	private static final BigInteger _2 = new BigInteger("2");
	private static final BigInteger _3 = new BigInteger("3");
	
	/**
	 * Returns y that corresponds to x on this curve
	 * isXOnCurve should be checked first to make sure
	 * that y exists.
	 *
	 * @param x -> FpElement from which corresponding Y should be found
	 */
	public FpElement getYForX(FpElement x) {
		
		// Throws UnsupportedOperationException when x^3 + ax + b is not a quadratic residue.
		FpElement equationRightSide = findEquationRightSide(x);
		return equationRightSide.squareRoot();
	}
	
	/**
	 * Returns true if x is on the curve, false otherwise
	 *
	 * @param x -> FpElement which should be searched for on the curve.
	 */
	public boolean isXOnCurve(FpElement x) {
		
		FpElement equationRightSide = findEquationRightSide(x);
		// A right side of 0 gives Legendre symbol 0 and counts as not on the curve here.
		return equationRightSide.isQuadraticResidue();

	}
	
	/**
	 * Returns true if (x,y) point is on the curve, false otherwise
	 *
	 * @param x -> FpElement to test
	 * @param y -> FpElement to test
	 */
	public boolean isXYOnCurve(FpElement x, FpElement y) {
		
		FpElement equationRightSide = findEquationRightSide(x);
		return y.toPower(_2).equals(equationRightSide);
	}
	
	/**
	 * Finds the right side of the equation y^2 = x^3 + ax + b
	 * @param x -> Value for x used to find the right side
	 */
	private FpElement findEquationRightSide(FpElement x) {
		FpElement firstTerm = x.toPower(_3);
		FpElement secondTerm = x.multiply(getA());
		FpElement thirdTerm = getB();		
		// Computes x^3 + ax + b mod p; every term is already reduced, and add reduces again.
		return (firstTerm.add(secondTerm)).add(thirdTerm);
	}	
	
}
