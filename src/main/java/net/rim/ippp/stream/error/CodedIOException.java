package net.rim.ippp.stream.error;

import java.io.IOException;

/**
 * A CodedIOException defines the cause behind an EOF. It includes an error 
 * code as well as a reason for the failure.
 */
public class CodedIOException extends IOException implements CodedError {
    
    /**
     * Error code of a permanent failure.
     */
    public static byte permanentCode = (byte)0x7f; 
    
    /**
     * Error code of a non-permanent failure.
     */
    public static byte temporaryCode = (byte)0x82;
    
    /**
     * The error code.  Defaults to permanentCode.
     */
    public byte exceptionCode = CodedIOException.permanentCode;  
    
    /**
     * Constructors without a code keep exceptionCode from permanentCode as it stands at
     * construction time.
     */
    public CodedIOException() {
        super();
    }
    
    /**
     * Create a CodedIOException with the string and code specified.
     * @param code the error code ot associate with the exception.
     * @param s the detailed message of the exception.
     */
    public CodedIOException( byte code, String s )
    {
        super(s);
        // Any byte is accepted, and only isPermanent() interprets it.
        this.exceptionCode = code;
    }
    
    /**
     * Create a CodedIOException with the string specified.
     * @param s the detailed message of the exception
     */
    public CodedIOException( String s ) {
        super(s);
    }

    /**
     * Get the exception code associated with the exception.
     * @return The exception code associated with the exception.
     */
    public byte getExceptionCode() {
        return this.exceptionCode;
    }
    
    /**
     * Test whether the exception is a permanent failure.
     * @return true only if the exception has a permanent error code.
     */
    public boolean isPermanent() {
        // The byte is signed, so 0 to 127 counts as permanent. temporaryCode (0x82) is -126, and
        // every negative code is treated as temporary.
        return(exceptionCode >= 0 && exceptionCode <= (byte)0x7F);
    }

}
