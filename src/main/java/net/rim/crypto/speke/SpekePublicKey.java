package net.rim.crypto.speke;

import java.security.PublicKey;

/**
 * Public key exchanged between two parties negotiating a secret
 * with the SPEKE protocol.
 *
 */
public interface SpekePublicKey extends PublicKey {
	
}
