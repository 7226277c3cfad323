package net.rim.crypto.speke;

/**
 * Base interface for object that use SPEKE protocol to negotiate
 * symmetric secrets
 *
 */
public interface SpekeEngine {

	/**
	 * This is the local public point, encoded for sending to the other party.
	 */
	public SpekePublicKey getLocalSpekePublicKey();
	public byte[] negotiateSecret(SpekePublicKey remoteSpekePublicKey)
		throws SpekeException;
	/**
	 * Parses the other party's encoded key and checks that it belongs to this engine's curve.
	 */
	public SpekePublicKey generateSpekePublicKey(byte[] encodedSpekePublicKey)
		throws SpekeException;
	
}
