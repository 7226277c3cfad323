package net.rim.protocol.im.service.sync;

/**
 * A sync info that also carries the fault reported for a reply: a code, a reason, details, a
 * description and a numeric error code.
 */
public interface SyncResponse extends SyncInfo {

    /**
     * Returns the fault code.
     * 
     * @return the fault code.
     */
    public String getCode();

    /**
     * Returns the fault details.
     * 
     * @return the fault details.
     */
    public String getDetails();

    /**
     * Returns the fault string.
     * 
     * @return the fault string.
     */
    public String getReason();

    /**
     * Returns the error code.
     * 
     * @return the error code.
     */
    public int getErrorCode();

    /**
     * Returns the description of the fault.
     * 
     * @return the description of the fault.
     */
    public String getDescription();

}
