package net.rim.http;

/**
 * An http status exception may carry the http status code it was raised for.
 */
public class HttpStatusException extends Exception {
    // our code
    private final Integer code;

    /**
     * Constructs the basic exception.
     */
    public HttpStatusException() {
        // Without a status, getCode() returns null rather than a default number.
        this.code = null;
    }

    /**
     * Constructs an exception with a status code for which the exception was encountered.
     * 
     * @param code the http status that resulted in this exception.
     */
    public HttpStatusException(int code) {
        // The int is boxed, so getCode() is never null for exceptions built with this constructor.
        this.code = code;
    }

    /**
     * Gets the http status code which triggered this exception.
     * 
     * @return the http status or null
     */
    public Integer getCode() {
        return this.code;
    }
}
