package net.rim.protocol.gme.compressionencryption;

import java.util.Hashtable;

/**
 * Hands out the compression/encryption object to use for a device,
 * based on a four byte encoding identifier.
 */

public class CEFactory {

    // save the device specific objects
    private static Hashtable  deviceCEObjects;
    /**
     * One shared instance of each is handed out to every device. Building cne in this static block
     * calls CENative.initialize() once, when the class loads.
     */
    private static NoCompressionNoEncryption ncne;
    private static CompressionNoEncryption cne;

    static {
        ncne = new NoCompressionNoEncryption();
        cne = new CompressionNoEncryption();
        deviceCEObjects = new Hashtable();  
    }
    

  
    /**
     * Gets the CE for a particular device and encoding.  The returned object
     * is used to do compression and encryption on the device specific data
     */
    static public CEBase getCE (byte[] deviceID, byte[] encodingID) {

        // encodingID must hold at least four bytes or indexing throws. Device ids are lowercased
        // so that lookups here and in resetCE match.
        CEBase ce;

        // only encodings starting with 0.0 are handled
        if (encodingID[0] == 0 && encodingID[1] == 0) {
	
	// test for NoCompressionNoEncryption object and return
	    if(encodingID[2] == 0 && encodingID[3] == 0) {
	        return ncne;
	    }

	// test for CompressionNoEncryption object and return
	    else if(encodingID[2] == 0 && encodingID[3] == 16) {
	        // The first request registers cne for the device only if nothing is registered yet.
	        // cne is returned whether or not it was registered.
	        String id = new String(deviceID).toLowerCase();
            ce =  (CEBase)deviceCEObjects.get(id);
            if (ce == null) {
                deviceCEObjects.put(id, cne);
            }
            return cne; 
	    }
       // otherwise return whatever is registered for the device

        else {
	    // Any other 0.0.x.y encoding gets whatever the device has registered, which may be null.
	    ce =  (CEBase)deviceCEObjects.get(
	       new String(deviceID).toLowerCase());
	    return ce; 
        }
        }
        // Encodings not starting with 0.0 always give null.
        return null;
    }

    // given the key return the CE
    static public CEBase getCE(String id) {

        // The key is used as given, without lowercasing. An unknown key falls back to ncne instead
        // of null.
        CEBase ce = (CEBase)deviceCEObjects.get(id);
        // if no CE found, return none
        if (ce == null) {
            return ncne;
        }

        return ce;
    }

    // remove the CE associated with the id, if it exists
    static public void resetCE(byte[] deviceID) {

        // The key is built from deviceID with the platform default charset, the same way getCE
        // builds it.
        deviceCEObjects.remove(new String(deviceID).toLowerCase());
    }
}
