package torbeto.mirrim.gateway;

import java.io.IOException;

/**
 * this class extends IOException i.e. it attempts to let other code
 * know an IOException that needs encoding occurred
 */

public class CodedIOException extends IOException implements PacketFlags {
    /**
     * Stays 127 unless the two-argument constructor sets it; 127 is the largest byte, so the
     * default counts as acknowledged.
     */
    protected byte errorCode = 127;

    /**
     * Constructs an <code>CodedIOException</code> with <code>null</code>
     * as its error message string and 127 as error code.
     */
    public CodedIOException() {
        super();
    }

    /**
     * Constructs an <code>CodedIOException</code> with the specified detail message and an operation code.
     *
     * <p>The error message string <code>s</code> can later be
     * retrieved by the <code>{@link
     * java.lang.Throwable#getMessage}</code>
     * method of class <code>java.lang.Throwable</code>.
     *
     * @param   errorCode the error code
     * @param   s   the detailed message.
     */
    public CodedIOException(byte errorCode, String s) {
        super(s);
        this.errorCode = errorCode;
    }

    /**
     * Constructs an <code>CodedIOException</code> with the specified detail message and an error code of 127.
     *
     * <p>The error message string <code>s</code> can later be
     * retrieved by the <code>{@link
     * java.lang.Throwable#getMessage}</code>
     * method of class <code>java.lang.Throwable</code>.
     *
     * @param   s   the detailed message.
     */
    public CodedIOException(String s) {
        super(s);
    }

    /**
     * Get error flags.
     * @return error code
     */
    public byte getFlags() {
        try {
            // Returned as a signed byte; codes 0x80..0xFF come back negative unless masked with
            // 0xff.
            return errorCode;
        } catch (IllegalArgumentException ex) {
            throw ex; // rethrow
        } catch (NullPointerException ex) {
            throw ex; // rethrow
        }
    }

    /**
     * Whether the error code lies in the range 0..127.
     * @return true is acknowledged
     */
    public boolean isAcknowledged() {
        try {
            // byte is signed, so this is false exactly for -128..-1, i.e. codes 0x80..0xFF;
            // (byte)0x80 is -128 and gives false.
            return (errorCode < 0 || errorCode > 127) ? false : true;
        } catch (IndexOutOfBoundsException ex) {
            throw ex; // rethrow
        } catch (NullPointerException ex) {
            throw ex; // rethrow
        }
    }
}
