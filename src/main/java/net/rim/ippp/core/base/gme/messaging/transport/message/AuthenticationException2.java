package net.rim.ippp.core.base.gme.messaging.transport.message;

import net.rim.protocol.gme.implementation.message.GmeException;

/**
 * Exception that is thrown when the GME authentication sequence fails.
 */
public class AuthenticationException2 extends GmeException
{

	/** Retryable error condition. */
    public boolean retryable = false;
    
    /** Payload. */
    public byte[] payload;
    
    /** Authentication token. */
    public byte[] token;
    
    /** Authentication nonce. */
    public byte[] nonce;
    
    /** Status code for an exception. */
    public int code = 0;
    
    /**
     * 
     * @param classname the name of the class that threw the exception
     * @param method the name of the method that threw the exception
     * @param details message containing information about the exception
     */
    public AuthenticationException2 (String classname, String method, String details, byte [] nonce, byte [] token, boolean retryable, int code, byte[] payload)
    {
        // Every argument is stored as given. The arrays are kept by reference, so later changes
        // made by the caller show through the getters.
        super (classname, method, details);
        this.nonce = nonce;
        this.token = token;
        this.retryable = retryable;
        this.code = code;
        // As a GmeException, this passes out of Message2.parse unchanged when readBody throws it.
        this.payload = payload;
    }
    
    /**
     * Retrieves the payload.
     * @return the payload
     */
    public byte[] getPayload()
    {
        // Returns the same array that was stored, not a copy.
        return payload;
    }
    
    /**
     * Retrieves the authentication token.
     * @return the authentication token
     */
    public byte[] getToken()
    {
        return token;
    }
    
    /**
     * Gets the Nonce.
     * @return Nonce
     */
    public byte[] getNonce()
    {
        return nonce;
    }
    
    /**
     * Gets the status code of the exception.
     * @return the status code of the exception
     */
    public int getCode()
    {
        return code;
    }
    
    /**
     * Checks whether the exception represents a retryable error condition.
     * @return true if the exception represents a retryable error condition and false otherwise
     */
    public boolean isRetryable()
    {
        return retryable;
    }
    
    /**
     * Sets whether the exception represents a retryable error condition.
     * @param retryable true if the exception represents a retryable error condition and false otherwise
     */
    public void setRetryable(boolean retryable)
    {
        // Overrides the value passed to the constructor; the field initialiser of false applies
        // only until the constructor assigns it.
        this.retryable = retryable;
    }
    
    /**
     * Sets the payload.
     * @param payload the payload
     */
    public void setPayload(byte[] payload)
    {
        this.payload = payload;
    }
    
    /**
     * Sets the authentication token.
     * @param token the authentication token
     */
    public void setToken(byte[] token)
    {
        this.token = token;
    }
    
    /**
     * Sets the Nonce.
     * @param nonce Nonce
     */
    public void setNonce(byte[] nonce)
    {
        this.nonce = nonce;
    }
    
    /**
     * Sets the status code of the exception.
     * @param code the status code
     */
    public void setCode(int code)
    {
        this.code = code;
    }
}
