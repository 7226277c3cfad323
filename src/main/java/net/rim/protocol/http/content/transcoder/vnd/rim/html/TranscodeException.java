/*
 * Checked exception holding a reason string that getReason returns. The reason is not passed to
 * Exception, so getMessage returns null and a printed stack trace shows no message.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

public final class TranscodeException extends Exception {

    private String reason;
    
    public TranscodeException(final String reason) {
        this.reason = reason;
    }

    public String getReason() {
        try {
            return reason;
        }
        catch (java.lang.IllegalArgumentException iae) {            
            throw iae;          
        }
        catch (java.lang.NullPointerException npe) {            
            throw npe;           
        }   
        
    }

}
