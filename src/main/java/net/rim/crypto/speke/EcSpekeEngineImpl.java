package net.rim.crypto.speke;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;

import javax.crypto.KeyAgreement;

import net.rim.crypto.speke.curve.FpCurveSpec;
import net.rim.crypto.speke.curve.FpElement;

/**
 *
 * Implementation of the SPEKE engine used for negotiating EC SPEKE
 * shared secrets
 * It uses the ECDH protocol behind the scenes, but with the base point
 * derived from the shared secret.
 *
 */
class EcSpekeEngineImpl implements SpekeEngine {
	
	/** SHA digest used when hashing plain secrets to turn them into EC points */
	private static final String SHA512 = "SHA512";
	
	/** ECDH algorithm name */
	private static final String ECDH = "ECDH";
	
	/** Provider name (as string) */
	private String _provider;
	
	/** Used to initialize public key, needs to pass it over to other party */
	private String _curveName;

	/** ECDH parameters spec - generated from the secret */
	private ECParameterSpec _secretEcSpec;
	
	/** JCE-provided public/private keypair - generated based on the secret */
	private PublicKey _localPublicKey;
	private PrivateKey _localPrivateKey;	
	
	/**
	 * Use this method when there is a known-point Fp curve specification to
	 * use for SPEKE
	 * @param spekeFpCurveSpec -> This is the main curve specification
	 * to use.
	 * @param secret -> This is the shared secret that both sides already
	 * know, but need to negotiate.
	 * @param provider -> The name of the JCE provider
	 * @throws SpekeException 
	 */
	EcSpekeEngineImpl(FpCurveSpec spekeFpCurveSpec, byte[] secret, String provider)
	throws SpekeException {
		
		// The cofactor must be 1 because the hashed point is used as the generator with cofactor 1
		// at the spec below. Only then is every finite curve point in the group of order r.
		if(spekeFpCurveSpec == null ||
			spekeFpCurveSpec.getCofactor() != 1 ||
			secret == null ||
			secret.length < 1 ||
			provider == null ||
			provider.length() < 1)
		{
			// This is unchecked, so callers that only catch SpekeException will not see bad
			// arguments.
			throw new IllegalArgumentException();
		}
		
		_provider = provider;
		// The curve name goes into the encoded public key and must match on receipt (see
		// generateSpekePublicKey).
		_curveName = spekeFpCurveSpec.getName();
		
		try {
			// 1. Find Fp curve
			//
			ECFieldFp ecFieldFp = new ECFieldFp(spekeFpCurveSpec.getP());
			BigInteger curveA =
				spekeFpCurveSpec.getA().toBigInteger();
			BigInteger curveB =
				spekeFpCurveSpec.getB().toBigInteger();
			EllipticCurve curve =
				new EllipticCurve(ecFieldFp, curveA, curveB);	
			
			// 2. Find SPEKE base point and create ECDH parameters spec
			//
			ECPoint secretBasePoint = generateSecretPoint(spekeFpCurveSpec, secret);
			// The secret-derived point replaces the curve's standard generator. Both sides derive
			// the same point only from the same secret, so ECDH agrees only when the secrets
			// match.
			_secretEcSpec = new ECParameterSpec(curve, secretBasePoint,
				spekeFpCurveSpec.getR(), 1);
			
			// 3. Prepare local ECDH public/private keys
			//	
			KeyPairGenerator keyPairGenerator =
				KeyPairGenerator.getInstance(ECDH, provider);			
			// Each engine gets a fresh key pair, so every instance is single-use ephemeral
			// material.
			keyPairGenerator.initialize(_secretEcSpec, new SecureRandom());
			KeyPair localKeyPair = keyPairGenerator.generateKeyPair();
			_localPublicKey = localKeyPair.getPublic();
			_localPrivateKey = localKeyPair.getPrivate();
		}
		catch(GeneralSecurityException e) {
			// Provider failures, including an unknown provider name or algorithm, surface as
			// SpekeException.
			throw new SpekeException(e);
		}
		
	}
	
	/**
	 * Generates a point on the elliptic curve that represents Gs 
	 */
	private ECPoint generateSecretPoint(FpCurveSpec spekeFpCurveSpec,
		byte[] secret) throws GeneralSecurityException {
		
		// 1. Secret point generation - take plain secret,
		// make sha hash and try whether x can be on that curve.
		// Otherwise just increment by one
		//
		byte[] secretHash = hash(secret);			
		// The 64-byte digest is read as a signed big-endian integer and reduced mod p. A negative
		// value still lands in [0, p).
		FpElement x = new FpElement(secretHash, spekeFpCurveSpec.getP());
		// The loop ends at the first x whose x^3 + ax + b is a nonzero quadratic residue. Roughly
		// half of all x qualify, and x = 0 is skipped.
		while(true) {
			
			// Make sure x != 0 and that x exists on the curve
			if(!x.is0() && spekeFpCurveSpec.isXOnCurve(x)) {
				
				 // Get corresponding y
				FpElement y = spekeFpCurveSpec.getYForX(x);					
				// y is whichever root squareRoot yields. Both sides must get the same y for the
				// same x, or their base points differ.
				ECPoint secretPoint = new ECPoint(x.toBigInteger(), y.toBigInteger());
				if(!ECPoint.POINT_INFINITY.equals(secretPoint)) {
					return secretPoint;
				}
			}
			
			x = x.increment();
		}	
	}
	
	public SpekePublicKey getLocalSpekePublicKey() {
		
		ECPublicKey localEcPublicKey = (ECPublicKey)_localPublicKey;
		ECPoint localEcPublicKeyW = localEcPublicKey.getW();
		// The curve name travels with the point so the receiver can reject keys for another curve.
		return new EcSpekePublicKey( _curveName, localEcPublicKeyW);
	}
	
	public byte[] negotiateSecret(SpekePublicKey remoteSpekePublicKey)
	throws SpekeException {
		
		try {
			// 1. Generate public key from parameters
			//
			EcSpekePublicKey remoteEcSpekePublicKey =
				(EcSpekePublicKey)remoteSpekePublicKey;
			ECPoint remoteEcPublicKeyW = remoteEcSpekePublicKey.getW();
			// Null, infinity, out-of-range and off-curve points are refused before they reach the
			// provider's key agreement.
			if(!isPointOnCurve(remoteEcPublicKeyW)) {
				throw new SpekeException("Invalid speke public key");
			}
			ECPublicKeySpec remoteEcPublicKeySpec =
				new ECPublicKeySpec(remoteEcPublicKeyW, _secretEcSpec);
			KeyFactory keyFactory = KeyFactory.getInstance(ECDH, _provider);		
			PublicKey remoteEcPublicKey = keyFactory.generatePublic(remoteEcPublicKeySpec);
			
			// 2. Build shared secret
			//	
			KeyAgreement keyAgreement = KeyAgreement.getInstance(ECDH, _provider);
			keyAgreement.init(_localPrivateKey);
			// ECDH needs a single phase, so it is marked last.
			keyAgreement.doPhase(remoteEcPublicKey, true);
			// These are the provider's raw ECDH bytes; no hashing or key derivation happens here.
			byte[] secret = keyAgreement.generateSecret();
			return secret;
		}
		catch(GeneralSecurityException e) {
			throw new SpekeException(e);
		}
	}
	
	public SpekePublicKey generateSpekePublicKey(byte[] encodedSpekePublicKey)
	throws SpekeException {
		
		EcSpekePublicKey ecSpekePublickey =
			new EcSpekePublicKey(encodedSpekePublicKey);
		// Only the header and curve name are checked here; the point itself is validated in
		// negotiateSecret.
		if( _curveName.equals(ecSpekePublickey.getCurveName()) ) {
			return ecSpekePublickey;
		} else {
			throw new SpekeException("Invalid speke public key");
		}
		
	}
	
	/**
	 * Returns true if the point is a finite point of the SPEKE curve
	 * with coordinates in the range [0, p)
	 */
	private boolean isPointOnCurve(ECPoint point) {
		if(point == null || ECPoint.POINT_INFINITY.equals(point)) {
			return false;
		}
		EllipticCurve curve = _secretEcSpec.getCurve();
		BigInteger p = ((ECFieldFp)curve.getField()).getP();
		BigInteger x = point.getAffineX();
		BigInteger y = point.getAffineY();
		if(x == null || y == null ||
			x.signum() < 0 || x.compareTo(p) >= 0 ||
			y.signum() < 0 || y.compareTo(p) >= 0) {
			return false;
		}
		// Checks y^2 == x^3 + ax + b (mod p), using the same a and b as the secret-derived spec.
		BigInteger left = y.multiply(y).mod(p);
		BigInteger right = x.multiply(x).add(curve.getA()).multiply(x)
			.add(curve.getB()).mod(p);
		return left.equals(right);
	}
	
	private byte[] hash(byte[] plaintext) throws GeneralSecurityException {
		MessageDigest messageDigest = MessageDigest.getInstance(SHA512);
		byte[] hash = messageDigest.digest(plaintext);
		return hash;
	}	

}
