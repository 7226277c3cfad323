package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Interface which is used to implement
 * single certificate status requests.
 * It is used by a provider to specify the status and
 * by the client to receive the status.
 */
public interface StatusListener2
{

    // Possible status values.

    /** Certificate is good/verified/etc. */
    public final static int STATUS_GOOD = 0;
    /** Certificate has been revoked/etc. */
    public final static int STATUS_REVOKED = 1;
    /** Certificate validity is not known. */
    public final static int STATUS_UNKNOWN = 2;
    /** Certificate status has not been recorded. */
    public final static int STATUS_NONE = -1;

    // Status priority levels.

    /** Low priority */
    public final static int PRIORITY_LOW = 10;
    /** Medium priority */
    public final static int PRIORITY_MEDIUM = 20;
    /** High priority */
    public final static int PRIORITY_HIGH = 30;
    /** Very high priority */
    public final static int PRIORITY_URGENT = 40;
    /** Critical priority */
    public final static int PRIORITY_CRITICAL = 50;

    /**
     * Record data which will be shared by multiple entries.
     * 
     * @param tag
     *            tag for the data
     * @param value
     *            the data itself
     */
    public void onData(int tag, byte[] value);

    /**
     * Record supplemental data for an entry with the given key.
     * The keys are defined by the particular service.
     * 
     * @param key
     *            unique identifier for the entry
     * @param tag
     *            tag for the supplemental data
     * @param value
     *            the supplemental data itself
     */
    public void onDataItem(int key, int tag, byte[] value);

    /**
     * Record the status of an entry with the given key.
     * The keys are defined by the particular service.
     * 
     * @param key
     *            unique identifier for the entry
     * @param status
     *            code to be associated with the entry
     */
    public void onStatus(int key, int status);

    /**
     * Get this item's priority.
     * 
     * @return the priority
     */
    public int getPriority();

    /**
     * Set this item's priority.
     * 
     * @param priority
     *            the desired priority
     */
    public void setPriority(int priority);
}
