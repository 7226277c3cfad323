/*
 * Holds one token as text, as bytes, or both. The two values are independent: setting one does not
 * change the other, and clear empties both.
 */
package net.rim.protocol.udplayer;

public class CredentialHolder {
/** The token text. */
    private String tokenText;
    
/** The token bytes. */
    private byte[] tokenBytes;
    
    /**
     * Gets the token text.
     *
     * @return the token text
     */
    public String getTokenText() {
	return tokenText;
    }
    
    /**
     * Gets the token bytes.
     *
     * @return the token bytes
     */
    public byte[] getTokenBytes() {
	// Returns the stored array itself, so the caller and this holder share it.
	return tokenBytes;
    }
    
    /**
     * Clear.
     */
    public void clear() {
	// Drops both references but does not zero the array's contents.
	tokenBytes = null;
	tokenText = null;
    }
    
    /**
     * Sets the token text.
     *
     * @param aTokenText the new token text
     */
    public void setTokenText(String aTokenText) {
	tokenText = aTokenText;
    }
    
    /**
     * Sets the token bytes.
     *
     * @param aTokenBytes the new token bytes
     */
    public void setTokenBytes(byte[] aTokenBytes) {
	tokenBytes = aTokenBytes;
    }
}
