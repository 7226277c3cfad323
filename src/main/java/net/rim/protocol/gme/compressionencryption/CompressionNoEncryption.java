package net.rim.protocol.gme.compressionencryption;

/**
 * Implementation of compression/encryption for compression and no 
 * encryption.
 */

public class CompressionNoEncryption implements CEBase {

    /**
     * Each instance calls CENative.initialize(). CEFactory creates only one instance.
     */
    public CompressionNoEncryption() {
            // initialize our main compression engine (things are static there).
            CENative.initialize();
                }

    public byte[] encode(byte[] deviceID, byte[] request) {
        byte[] newToken = null;

        // compress the incoming bytes
        byte[] temp = CENative.compressSafe(request);
	
	// if there is no compression done on the payload, temp maybe null
	if (temp == null)
	{
	    // Passes on the null that CENative.Compress returns when no compression is done, so
	    // callers must handle a null token.
	    return temp;
	}

        // leave room for a 3 byte header at the front of the token
        newToken = new byte[ 3 + (temp.length) ];

        // place the compressed request into the newToken
        System.arraycopy(temp, 0, newToken, 3, temp.length);
        temp = null;

        return newToken;
    }

    public byte[] decode(byte[] deviceID, byte[] request) {
        byte[] newToken = null;

        // Input shorter than 3 bytes throws NegativeArraySizeException.
        newToken = new byte[request.length - 3];

        // skip the 3 byte header
        System.arraycopy(request, 3, newToken, 
			 0, newToken.length);

        // now decompress it
        newToken = CENative.decompressSafe(newToken);

        return newToken;
    }

    public String getID() {
	return "0.0.0.16";
    }
}
