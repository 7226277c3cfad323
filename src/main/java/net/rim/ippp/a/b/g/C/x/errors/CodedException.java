/*
 * Exception type holding a byte code that defaults to 127 unless the two-argument constructor sets
 * it, and isValid reports whether the code lies in 0 to 127.
 */
package net.rim.ippp.a.b.g.C.x.errors;

import java.io.IOException;

/**
 * An IOException carrying a byte code; codes from 0 to 127 are valid.
 */
public class CodedException extends IOException implements ValidatedCode {
    public byte code = 127;

    public CodedException() {
    }

    public CodedException(byte code, String message) {
        super(message);
        this.code = code;
    }

    public CodedException(String message) {
        super(message);
    }

    public byte getCode() {
        return this.code;
    }

    public boolean isValid() {
        // A byte can never exceed 127, so this holds exactly when the code is non-negative; for
        // example (byte) 200 is -56 and fails.
        return this.code >= 0 && this.code <= 127;
    }
}
