package net.rim.protocol.gme.compressionencryption;

/**
 * Implementation of compression/encryption for no compression and no 
 * encryption.
 */

public class NoCompressionNoEncryption implements CEBase {

    /* 
     * Leave room for a 4 byte header in front of the token.
     */
    public byte[] encode(byte[] deviceID, byte[] request) {
        
        byte[] newToken = null;
            
    	// The four header bytes stay zero, for the caller to fill. For example, a 10-byte request
    	// gives a 14-byte token.
    	newToken = new byte[ 4 + (request.length) ];
		
	System.arraycopy(request, 0, newToken, 4,
			 request.length);
	
        return newToken;
    }

    /* 
     * Strip the 4 byte header from the token.
     */
    public byte[] decode(byte[] deviceID, byte[] request) {
        
        byte[] newToken = null;
        
        // Input shorter than 4 bytes throws NegativeArraySizeException. Exactly 4 bytes gives an
        // empty array.
        newToken = new byte[ request.length - 4 ];
        
        System.arraycopy(request, 4,
			 newToken, 0, newToken.length);
        return newToken;

    }

    public String getID() {
	return "0.0.0.0";
    }
}
