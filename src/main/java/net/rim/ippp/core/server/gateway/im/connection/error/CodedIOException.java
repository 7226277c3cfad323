package net.rim.ippp.core.server.gateway.im.connection.error;

import java.io.IOException;

/**
 * This class is an <code>IOException</code> that also implements the
 * <code>CodedStatus</code> interface. 
 */
public class CodedIOException extends IOException implements CodedStatus {

    /**
     * Defaults to 0x7F (127), the top of the valid range, so an exception built without a code
     * still passes isValidCode().
     */
    public byte code = 0x7F; 
      

    public CodedIOException()
    {
        super();
    }
    
    public CodedIOException(String msg)
    {
        super(msg);
    }
    
    public CodedIOException(byte code, String msg)
    {
        super(msg);
        this.code = code;
    }

    /**
     * Determines if the error code is valid (within the allowable
     * range of 0 <= 127)
     * @return true if the code is valid, false otherwise.
     */
    public boolean isValidCode()
    {
        // A byte tops out at 127, so only negative codes fail here; (byte) 0x80, for example, is
        // -128.
        return (code >= 0 && code <= 0x7F);
    }

    /**
     * Accessor for getting the error code
     * @return The value of <code>code</code>
     */
    public byte getCode()
    {
        return code;
    }
}
