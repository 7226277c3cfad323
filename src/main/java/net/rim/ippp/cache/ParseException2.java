package net.rim.ippp.cache;

/**
 * Exception carrying a detail message, thrown while parsing.
 */
public final class ParseException2 extends Exception {
    private String detail;
    
    public ParseException2( String detail ) {
        // Not passed to Exception, so getMessage() returns null; callers read getDetail() instead.
        this.detail = detail;
    }
    
    /**
     * Get the detailed information for the exception.
     */
    public String getDetail() {
        return detail;
    }
}
