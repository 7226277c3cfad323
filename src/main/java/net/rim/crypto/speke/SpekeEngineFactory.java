package net.rim.crypto.speke;

import net.rim.crypto.speke.curve.FpCurveSpec;

/**
 * Factory that creates SPEKE engines
 */
public class SpekeEngineFactory {
		
	/**
	 * Use this method when there is an Fp curve specification to use
	 * @param spekeFpCurveSpec -> This is the specification of the curve
	 *   that should be used by the algorithm.
	 * @param secret -> This is the shared secret that both sides already
	 *   know, but need to negotiate.
	 * @param provider -> The name of the JCE provider that should be used
	 */
	public static SpekeEngine createEcSpekeEngine(
		FpCurveSpec spekeFpCurveSpec, byte[] secret, String provider)
		throws SpekeException {
		
		// This is the only public way to build the engine, since the implementation class is
		// package-private. Each call generates a new ECDH key pair with the given provider.
		return new EcSpekeEngineImpl(spekeFpCurveSpec, secret, provider);
	}
	
}
