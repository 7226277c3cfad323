/*
 * Carries a numeric error code and its message for a COD that could not be produced; the message
 * is kept only in this class, so getMessage() returns null and callers read getErrorMessage().
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.IOException;

/**
 * Exception that is returned in place of a COD file if there was a
 * problem encountered that prevented the compilation/retrieval of the COD file.
 */
public class CodErrorException extends IOException {
    private int errorCode;

    private String errorMessage;

    public CodErrorException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
