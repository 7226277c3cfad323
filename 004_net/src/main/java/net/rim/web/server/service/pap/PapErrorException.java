/*
 * Checked exception that carries a PAP error as data rather than as a message: a status code, a
 * description, a fragment of the bad message, extra detail and whether the request may be retried.
 */
package net.rim.web.server.service.pap;

public class PapErrorException extends Exception {
    private String code;
    private String description;
    private String fragment;
    private String detail;
    private boolean retryable;
    
    public PapErrorException(
            String code, 
            String description,
            String fragment,
            String detail,
            boolean retryable) {
        // No message is passed to Exception, so getMessage() returns null; callers read the
        // getters instead.
        super();
        this.code = code;
        this.description = description;
        this.fragment = fragment;
        this.detail = detail;
        this.retryable = retryable;
    }
    /**
     * @return Returns the code.
     */
    public String getCode() {
        return code;
    }
    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }
    /**
     * @return Returns the fragment.
     */
    public String getFragment() {
        return fragment;
    }
    /**
     * @return Returns the detail.
     */
    public String getDetail() {
        return detail;
    }
    /**
     * @return Returns the retryable.
     */
    public boolean isRetryable() {
        return retryable;
    }
}
