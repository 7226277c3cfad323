/*
 * Checked exception carrying two integer values, an error code and a detail, that callers read
 * back when an encoding step fails.
 */
package net.rim.protocol.im.service.frame;

public class EncodingException extends Exception {
    private static final long serialVersionUID = 1L;
    private int errorCode;
    private int detail;

    public EncodingException(final int code, final int detail) {
        this.errorCode = code;
        this.detail = detail;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * @return the detail
     */
    public int getDetail() {
        return this.detail;
    }
}
